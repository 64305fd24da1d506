package com.dortedex.acc.setup.installation.vmd;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns motion detection of the VMD3 application on for every video source of a device. VMD3
 * keeps one switch per source, VMD3.Camera&lt;n&gt;.Enabled with n counted from 1, the same n as in
 * its event vmd3_video_&lt;n&gt;.
 */
public class Vmd3Enabler {

    private static final String PARAM_IMAGE_SOURCE_NBR_OF_SOURCES = "ImageSource.NbrOfSources";
    private static final String PARAM_VMD3_CAMERA_ENABLED = "VMD3.Camera%d.Enabled";
    private static final String PARAM_VALUE_YES = "yes";

    private final ParamClient paramClient;

    public Vmd3Enabler() {
        this(new ParamClient());
    }

    public Vmd3Enabler(ParamClient paramClient) {
        this.paramClient = paramClient;
    }

    public Task<Void> enableVmd3OnAllSourcesAsync(final VapixDevice device, final CancellationToken ct) {
        return paramClient.getParametersAsync(device, ct, PARAM_IMAGE_SOURCE_NBR_OF_SOURCES)
                .onSuccessTask(new Continuation<Map<String, String>, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Map<String, String>> task) {
                        int sources = parseNbrOfSources(task.getResult().get(PARAM_IMAGE_SOURCE_NBR_OF_SOURCES));
                        Map<String, String> params = new HashMap<>();
                        for (int camera = 1; camera <= sources; camera++) {
                            params.put(String.format(java.util.Locale.US, PARAM_VMD3_CAMERA_ENABLED, camera), PARAM_VALUE_YES);
                        }
                        AxisLog.i("Enabling VMD3 on " + sources + " video source(s) of " + device.getSerialNumber());
                        return paramClient.setParametersAsync(device, ct, params);
                    }
                });
    }

    /** A device that does not tell its number of sources has one. */
    private static int parseNbrOfSources(String value) {
        try {
            return Math.max(1, Integer.parseInt(value.trim()));
        } catch (NullPointerException | NumberFormatException e) {
            return 1;
        }
    }
}
