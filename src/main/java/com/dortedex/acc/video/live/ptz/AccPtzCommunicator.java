/*
 * Sends PTZ commands for one camera's video source through a PtzClient: centre, relative zoom and
 * go-to-preset are fired asynchronously and logged to analytics, while the preset list is fetched
 * by blocking until the request completes. Each request gets a token from a new source that is not
 * kept, so nothing here can cancel it. Failures while fetching presets come back as an empty list
 * instead of an exception.
 */
package com.dortedex.acc.video.live.ptz;

import android.util.SparseArray;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Task;

import com.dortedex.acc.analytics.AnalyticsPtz;
import com.dortedex.acc.data.Camera;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ptz.communication.PtzCommunicator;
import com.dortedex.lib.ptz.communication.PtzPoint;
import com.dortedex.lib.ptz.communication.PtzPreset;
import com.dortedex.lib.ptz.communication.PtzSize;
import com.dortedex.lib.ptz.communication.commands.PtzCenterCommand;
import com.dortedex.lib.ptz.communication.commands.PtzZoomCommand;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.ptz.PtzClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AccPtzCommunicator implements PtzCommunicator {

    /**
     * Turns the command's scale into zoom steps; for example, 0.5 gives 1500 and -0.25 gives -750.
     */
    private static final int SCALE_TO_ZOOM_STEP_FACTOR = 3000;

    private final PtzClient ptzClient;
    private final int videoSource;
    private final VapixDevice vapixDevice;

    /**
     * Video source and device are read from the camera once and reused for every command; tprCode
     * is only passed to toVapixDevice.
     */
    public AccPtzCommunicator(Camera camera, String tprCode) {
        videoSource = camera.getVideoSource();
        vapixDevice = camera.toVapixDevice(tprCode);
        ptzClient = new PtzClient();
    }

    @Override
    public void executePtzCenterCommand(PtzCenterCommand command) {
        AxisLog.d("Begin executing PTZ command: " +  command.getType());
        PtzPoint point = command.getPoint();
        PtzSize size = command.getSize();
        // The request is started and not awaited, so this returns before the camera moves.
        final CancellationToken token = new CancellationTokenSource().getToken();
        ptzClient.centerAsync(point.getX(), point.getY(), size.getWidth(), size.getHeight(), videoSource, vapixDevice, token);
        AnalyticsPtz.logPtzCenter();
    }

    @Override
    public void executePtzZoomCommand(PtzZoomCommand command) {
        AxisLog.d("Begin executing PTZ command: " + command.getType());
        // The int cast truncates toward zero, so a scale of 0.0004 (1.2 steps) becomes 1 and
        // anything under 1/3000 in size becomes 0.
        int zoom = (int)(command.getScale() * SCALE_TO_ZOOM_STEP_FACTOR);
        final CancellationToken token = new CancellationTokenSource().getToken();
        ptzClient.zoomRelativeAsync(zoom, videoSource,vapixDevice,token);
        AnalyticsPtz.logPtzZoom();
    }

    @Override
    public void executePtzGoToPresetCommand(PtzPreset preset) {
        AxisLog.d("Begin executing PTZ go to preset number " + preset.getNumber() + " with name " + preset.getName());
        final CancellationToken token = new CancellationTokenSource().getToken();
        ptzClient.goToServerPresetAsync(preset.getNumber(), videoSource, vapixDevice, token);
        AnalyticsPtz.logPtzGoToPreset();
    }

    /**
     * Blocks the calling thread until the request finishes. On interruption it restores the
     * thread's interrupt flag and returns an empty list, so callers can't tell that from a camera
     * with no presets.
     */
    @Override
    public List<PtzPreset> executePtzGetPresets() {
        AxisLog.d("Begin getting PTZ presets");
        try {
            return getPtzPresets();
        } catch (InterruptedException e) {
            AxisLog.e("Unable to get PTZ presets", e);
            Thread.currentThread().interrupt();
        }
        return Collections.emptyList();
    }

    private List<PtzPreset> getPtzPresets() throws InterruptedException {
        final CancellationToken token = new CancellationTokenSource().getToken();
        Task<SparseArray<String>> task = ptzClient.getPresetsAsync(videoSource, vapixDevice, token);
        task.waitForCompletion();

        // A faulted task, a null result and an empty result all give an empty list.
        if (task.isFaulted() || task.getResult() == null || task.getResult().size() == 0) {
            AxisLog.e("Unable to get PTZ presets from " + vapixDevice.getSerialNumber());
            return Collections.emptyList();
        }
        return convertToPtzPresets(task.getResult());
    }

    /**
     * Each key becomes the preset number and its value the name; SparseArray index order follows
     * ascending key order, so presets come out sorted by number.
     */
    private List<PtzPreset> convertToPtzPresets(SparseArray<String> sparseArray) {
        List<PtzPreset> ptzPresets = new ArrayList<>(sparseArray.size());
        for(int i = 0; i < sparseArray.size(); i++){
            ptzPresets.add(new PtzPreset(sparseArray.keyAt(i),sparseArray.valueAt(i)));
        }

        return ptzPresets;
    }
}
