/*
 * Collects the pending resolution and fps for the camera's high stream profile, compares them with
 * the initial values, and sends a new profile through the request scheduler when they differ. Each
 * setter stores its value and notifies observers. Scheduler notifications run
 * handleConfigurationSchedulerChange. Once a stream-profile request ends without failure, it
 * merges the ContentValues saved with the changed fields and writes them for the last stream
 * profile id, then notifies observers. An unset fps (-1) or empty resolution falls back to the
 * initial value.
 */
package com.dortedex.acc.configuration.camera.videoaudio.videoquality;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import bolts.CancellationTokenSource;

import com.dortedex.acc.configuration.camera.CameraConfigurationRequestScheduler;
import com.dortedex.acc.device.resolution.ResolutionConverter;
import com.dortedex.acc.video.streamprofile.StreamProfile;
import com.dortedex.acc.video.streamprofile.StreamProfileDatabaseWriter;
import com.dortedex.lib.log.AxisLog;

import java.util.Observable;
import java.util.Observer;

/**
 * The class is responsible for listening to changes performed on the view models and
 * applying those changes to the camera.
 */
public class VideoQualityConfigurationSender extends Observable {

    private final CameraConfigurationRequestScheduler cameraConfigurationRequestScheduler;
    private final StreamProfileDatabaseWriter streamProfileDatabaseWriter;

    /**
     * FPS_UNDEFINED (-1) means no user choice, and getFps then returns initialFps.
     */
    private int fps = -1;
    private int initialFps = -1;
    public static final int FPS_UNDEFINED = -1;
    /**
     * Empty means no user choice, and getResolution returns initialResolution instead.
     */
    private String resolution = "";
    private String initialResolution = "";

    /**
     * Both setResolution and setFps overwrite this id, so whichever setter ran last decides the
     * row that gets updated.
     */
    private long streamProfileBaseId;
    private ContentValues resolutionContentValues = new ContentValues();
    private ContentValues fpsContentValues = new ContentValues();

    VideoQualityConfigurationSender(CameraConfigurationRequestScheduler cameraConfigurationRequestScheduler, StreamProfileDatabaseWriter streamProfileDatabaseWriter) {
        this.cameraConfigurationRequestScheduler = cameraConfigurationRequestScheduler;
        // From here on, scheduler notifications drive the database write after each request.
        cameraConfigurationRequestScheduler.addObserver(schedulerObserver);
        this.streamProfileDatabaseWriter = streamProfileDatabaseWriter;
    }

    VideoQualityConfigurationSender(Context context, long myAxisCameraBaseId) {
        this(new CameraConfigurationRequestScheduler(context, myAxisCameraBaseId),
                new StreamProfileDatabaseWriter(context.getContentResolver()));
    }

    public void setResolution(String resolution, ContentValues resolutionContentValues, long streamProfileBaseId) {
        this.resolution = resolution;
        this.resolutionContentValues = resolutionContentValues;
        this.streamProfileBaseId = streamProfileBaseId;
        setChangedAndNotify();
    }

    public String getResolution() {
        // TextUtils.isEmpty treats null and empty alike, so either one falls back to the initial
        // resolution.
        if (TextUtils.isEmpty(resolution)) {
            return initialResolution;
        }

        return resolution;
    }

    public void setInitialResolution(String resolution) {
        this.initialResolution = resolution;
        setChangedAndNotify();
    }

    public void setFps(int fps, ContentValues fpsContentValues, long streamProfileBaseId) {
        this.fps = fps;
        this.fpsContentValues = fpsContentValues;
        this.streamProfileBaseId = streamProfileBaseId;
        setChangedAndNotify();
    }

    public int getFps() {

        if (fps == VideoQualityConfigurationSender.FPS_UNDEFINED) {
            return initialFps;
        }

        return fps;
    }

    public void setInitialFps(int fps) {
        this.initialFps = fps;
        setChangedAndNotify();
    }

    public CameraConfigurationRequestScheduler getScheduler() {
        return cameraConfigurationRequestScheduler;
    }

    public boolean isUpdating() {
        return cameraConfigurationRequestScheduler.isUpdating();
    }

    boolean hasFailed() {
        return cameraConfigurationRequestScheduler.hasUpdatingFailure();
    }

    boolean hasChangedValues() {
        return hasChangedFps() || hasChangedResolution();
    }

    void updateCameraHighStreamProfileAsync() {
        // Example: with an initial fps of 30 and no setFps call, getFps returns 30. With the
        // resolution also unchanged, nothing is sent.
        if (!hasChangedValues()) {
            return;
        }

        // The profile is named ACC_High and uses the effective fps and the effective resolution
        // string, parsed by ResolutionConverter.
        StreamProfile newHighStreamProfile = new StreamProfile("ACC_High", null, getFps(), ResolutionConverter.parseDigitalResolution(getResolution()));
        cameraConfigurationRequestScheduler.updateStreamProfileAsync(newHighStreamProfile, new CancellationTokenSource().getToken());
    }

    private boolean didStreamProfileUpdateRequestSucceed() {
        // Success requires values that still differ from the initial ones, no stream-profile
        // request running and no stream-profile failure.
        return hasChangedValues() && !cameraConfigurationRequestScheduler.isUpdatingStreamProfile() && !cameraConfigurationRequestScheduler.hasStreamProfileUpdateFailure();
    }

    private void setChangedAndNotify() {
        setChanged();
        notifyObservers();
    }

    void handleConfigurationSchedulerChange() {
        final ContentValues cv = new ContentValues();

        // The initial values are not reset here, so this check passes again on later idle
        // notifications. By then the ContentValues were cleared, cv stays empty and the write is
        // skipped.
        if (didStreamProfileUpdateRequestSucceed()) {
            if (hasChangedFps()) {
                AxisLog.d("Finished updating FPS values on camera, saving to db...");
                cv.putAll(fpsContentValues);
                fpsContentValues.clear();
            }
            if (hasChangedResolution()) {
                AxisLog.d("Finished updating resolution on camera, saving to db...");
                cv.putAll(resolutionContentValues);
                resolutionContentValues.clear();
            }
        }

        if (cv.size() != 0) {
            streamProfileDatabaseWriter.updateAsync(cv, streamProfileBaseId);
        }
        // Observers are told of every scheduler change, success or not, which is how the fragment
        // sees isUpdating change.
        setChangedAndNotify();
    }

    private final Observer schedulerObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            handleConfigurationSchedulerChange();
        }
    };

    private boolean hasChangedFps() {
        // Compares the effective fps, so an unset fps never counts as a change.
        return getFps() != initialFps;
    }

    private boolean hasChangedResolution() {
        // Compares the effective resolution, so without a setResolution call the value equals the
        // initial one and no change is reported.
        return !getResolution().equals(initialResolution);
    }
}
