/*
 * Looks up SD card storage on every configured device in the background and records each usable
 * card on that device's configuration. Nothing loads unless the constructor's Bundle sets the
 * start flag. When it does, one cancellation source with a 20 second limit hands its token to
 * every request. For each device the disks are listed, then each connected SD disk is checked for
 * ext4, one disk after another. The delivered Task carries no value and finishes once every
 * device's chain has finished; it is cached and delivered again on each later start.
 */
package com.dortedex.acc.setup.wizard.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.setup.installation.storage.FileSystemSupport;
import com.dortedex.acc.setup.wizard.data.DeviceInfo;
import com.dortedex.acc.setup.wizard.data.SetupDeviceConfiguration;
import com.dortedex.acc.setup.wizard.data.UiStorageInfo;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.disks.DisksClient;
import com.dortedex.lib.vapix3.disks.VapixDisk;
import com.dortedex.lib.vapix3.disks.VapixDiskFileSystem;

import java.net.PasswordAuthentication;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SdDiskInfoLoader extends AsyncTaskLoader<Task<Void>> {

    /**
     * Bundle key read once in the constructor; when it is absent or false, loadInBackground
     * delivers null.
     */
    public static final String ARGUMENT_SHOULD_START_LOADING = "startLoading";

    // A default timeout of 20 seconds for the whole disk loading operation
    private static final long DISK_REQUEST_TIMEOUT_MILLIS = 20000;
    /**
     * Prefix a disk ID must start with to count as an SD disk.
     */
    private static final String SD_DISK = "SD_DISK";
    /**
     * Matched against the disk status without regard to case; such a disk has no card inserted.
     */
    private static final String STATUS_DISCONNECTED = "disconnected";

    // Whether the loader has been asked to load disk information or not
    private boolean shouldStartLoading;
    private DisksClient disksClient;
    private FileSystemSupport fileSystemSupport;
    private List<SetupDeviceConfiguration> deviceConfigs;
    /**
     * Last delivered task, kept so onStartLoading can hand it out again without repeating the
     * network requests.
     */
    private Task<Void> diskTask;

    /**
     * Creates an SdDiskInfoLoader
     *
     * @param context
     *  The context to create this loader from
     * @param deviceConfigs
     *  The configurations of devices to load SD card storage information from
     */
    public SdDiskInfoLoader(Context context, List<SetupDeviceConfiguration> deviceConfigs, Bundle args) {
        this(context, new DisksClient(), new FileSystemSupport(), deviceConfigs, args);
    }

    /**
     * The first constructor passes a new DisksClient and FileSystemSupport here.
     */
    public SdDiskInfoLoader(Context context, DisksClient disksClient, FileSystemSupport fileSystemSupport,
                     List<SetupDeviceConfiguration> deviceConfigs, Bundle args) {

        super(context);
        this.disksClient = disksClient;
        this.fileSystemSupport = fileSystemSupport;
        this.deviceConfigs = deviceConfigs;

        // With a null Bundle the start flag stays false, so loading is a no-op.
        if (args != null) {
            shouldStartLoading = args.getBoolean(ARGUMENT_SHOULD_START_LOADING);
        }
    }

    @Override
    protected void onStartLoading() {
        // This method never starts a load; it only redelivers a cached task and does nothing when
        // none exists yet.
        if (diskTask != null) {
            deliverResult(diskTask);
        }
    }

    @Override
    public Task<Void> loadInBackground() {

        if (!shouldStartLoading) {
            AxisLog.d("Disk loading should not be started.");
            return null;
        }
        AxisLog.d("Disk loading is starting!");
        CancellationTokenSource cts = new CancellationTokenSource();
        // After 20 000 ms the shared token is cancelled, so any listing or file-system check still
        // pending on any device sees the cancellation.
        cts.cancelAfter(DISK_REQUEST_TIMEOUT_MILLIS);

        List<Task<Void>> tasks = new ArrayList<>();
        for (final SetupDeviceConfiguration deviceConfig : deviceConfigs) {
            final DeviceInfo deviceInfo = deviceConfig.getDeviceInfo();
            final PasswordAuthentication authentication = deviceInfo.getCredentials();

            final VapixDevice vapixDevice = new VapixDevice(
                    deviceInfo.getAddress().getAddress().getHostAddress(),
                    deviceInfo.getAddress().getPort(),
                    authentication.getUserName(),
                    new String(authentication.getPassword()),
                    deviceConfig.getDeviceInfo().getSerialNumber()
            );

            // Every device takes its token from the same source, so the single timeout covers the
            // whole operation.
            final CancellationToken ct = cts.getToken();
            Task<Collection<VapixDisk>> listDisksTask = disksClient.listDisksAsync(vapixDevice, ct);
            // onSuccessTask runs verification only when listing succeeded; a failed or cancelled
            // listing passes straight to that device's task.
            tasks.add(listDisksTask.onSuccessTask(new Continuation<Collection<VapixDisk>, Task<Void>>() {
                @Override
                public Task<Void> then(Task<Collection<VapixDisk>> task) {
                    return verifyDiskListAsync(vapixDevice, deviceConfig, task, ct);
                }
            }));
        }
        // Finishes when every device chain has finished, and fails if any of them failed; an empty
        // device list gives an already completed task.
        return Task.whenAll(tasks);
    }

    @Override
    public void deliverResult(Task<Void> task) {
        // Cached before the base delivery so a later onStartLoading redelivers this same task.
        diskTask = task;
        super.deliverResult(task);
    }

    private Task<Void> verifyDiskListAsync(final VapixDevice vapixDevice, final SetupDeviceConfiguration deviceConfig,
                                           Task<Collection<VapixDisk>> task, final CancellationToken ct) {
        // Starts from a completed task and appends each SD disk's check with onSuccessTask, so
        // checks run in order and a failure skips the remaining disks; with no SD disk the
        // completed task is returned.
        Task<Void> verifyingTask = Task.forResult(null);
        for (final VapixDisk disk : task.getResult()) {
            AxisLog.i("Found disk with ID " + disk.getId());
            if (!isSdDisk(disk)) {
                AxisLog.i("Disk " + disk.getId() + " is not an SD card, ignoring it");
                continue;
            }
            if (isStatusDisconnected(disk)) {
                AxisLog.i("Disk " + disk.getId() + " has no SD card inserted (status=" +
                        STATUS_DISCONNECTED + "), ignoring it");
                continue;
            }
            verifyingTask = verifyingTask.onSuccessTask(new Continuation<Void, Task<Void>>() {
                @Override
                public Task<Void> then(Task<Void> task) {
                    return verifyFileSystemForDiskAsync(vapixDevice, deviceConfig, ct, disk);
                }
            });
        }
        return verifyingTask;
    }

    private Task<Void> verifyFileSystemForDiskAsync(VapixDevice vapixDevice,
                                                    final SetupDeviceConfiguration deviceConfig, final CancellationToken ct,
                                                    final VapixDisk disk) {
        Task<Boolean> isFileSystemSupportedTask = fileSystemSupport.isFileSystemSupportedAsync(
                VapixDiskFileSystem.EXT4, disk, vapixDevice, ct);
        return isFileSystemSupportedTask.onSuccess(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) {
                if (task.getResult()) {
                    AxisLog.i("Disk " + disk.getId() + " supports ext4 and is an SD card reader with a card inserted");
                    // Adding to the configuration is the loader's real output, since the returned
                    // Task holds no value.
                    deviceConfig.addStorageInfo(UiStorageInfo.createSdStorageInfo(disk.getId()));
                } else {
                    AxisLog.i("Disk " + disk.getId() + " does not support ext4");
                }
                return null;
            }
        });
    }

    private boolean isStatusDisconnected(VapixDisk disk) {
        // A null status is not treated as disconnected.
        return STATUS_DISCONNECTED.equalsIgnoreCase(disk.getStatus());
    }

    private boolean isSdDisk(VapixDisk disk) {
        String id = disk.getId();
        // A null ID is treated as a non-SD disk instead of throwing.
        return id != null && id.startsWith(SD_DISK);
    }

}
