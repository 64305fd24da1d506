/*
 * Sends two parameters in one setParametersAsync call to turn on automatic cleanup of a disk on a
 * device. The cleanup policy is set to "fifo" and the cleanup max age to "7000". Both parameter
 * names are built from the disk's group. The ParamClient can be passed in; otherwise the
 * constructor creates a new one.
 */
package com.dortedex.acc.setup.installation.storage;

import bolts.CancellationToken;
import bolts.Task;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.disks.VapixDisk;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class AutoDiskCleanupInstallation {
    /**
     * The %s placeholder is filled with disk.getGroup(), not the disk ID that the log line shows,
     * so disks in the same group map to the same keys.
     */
    static final String PARAM_STORAGE_DISK_ID_CLEANUP_POLICY_ACTIVE = "Storage.%s.CleanupPolicyActive";
    static final String PARAM_VALUE_FIFO = "fifo";

    static final String PARAM_STORAGE_DISK_ID_CLEANUP_MAX_AGE = "Storage.%s.CleanupMaxAge";
    static final String PARAM_VALUE_CLEANUP_MAX_AGE_DAYS = "7000";

    private final ParamClient paramClient;
    AutoDiskCleanupInstallation() {
        this(new ParamClient());
    }
    AutoDiskCleanupInstallation(ParamClient paramClient) {
        this.paramClient = paramClient;
    }

    Task<Void> setAutoDiskCleanupAsync(VapixDevice device, VapixDisk disk, CancellationToken ct) {
        AxisLog.i("Enabling automatic cleanup of disk " + disk.getId() + " on " + device.getAddress());
        Map<String, String> params = new HashMap<>();
        params.put(String.format(Locale.US, PARAM_STORAGE_DISK_ID_CLEANUP_POLICY_ACTIVE, disk.getGroup()),
                PARAM_VALUE_FIFO);
        params.put(String.format(Locale.US, PARAM_STORAGE_DISK_ID_CLEANUP_MAX_AGE, disk.getGroup()),
                PARAM_VALUE_CLEANUP_MAX_AGE_DAYS);
        // The returned task is the parameter client's own task, so a failed write reaches the
        // caller unchanged.
        return paramClient.setParametersAsync(device, ct, params);
    }
}
