/*
 * Shows the current resolution and frame rate of the stream profile as two subtitle strings, and
 * reports whether the row can be edited. The subtitles are rebuilt each time the stream profile
 * loader delivers a cursor through updateCursor. A change reported by the scheduler triggers
 * notifyChange, so bound properties such as isViewEnabled are read again. The observer is attached
 * in the constructor and stays attached until cleanup is called.
 */
package com.dortedex.acc.configuration.camera.videoaudio.videoquality;

import android.content.Context;
import android.database.Cursor;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.ObservableField;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.CursorLoaderListener;
import com.dortedex.acc.configuration.camera.CameraConfigurationRequestScheduler;
import com.dortedex.acc.video.streamprofile.StreamProfileDatabaseReader;
import com.dortedex.acc.video.streamprofile.StreamProfileDb;

import java.util.Observable;
import java.util.Observer;

public class VideoQualityItemViewModel extends BaseObservable
        implements CursorLoaderListener.CursorListener {

    private static final int RESOLUTION_SUBTITLE_TEMPLATE =
            R.string.camera_configuration_video_quality_subtitle_resolution;

    private static final int FPS_SUBTITLE_TEMPLATE =
            R.string.camera_configuration_video_quality_subtitle_fps;

    public ObservableField<String> currentResolutionSubtitle = new ObservableField<>();
    public ObservableField<String> currentFpsSubtitle = new ObservableField<>();

    private final Context context;
    private final CameraConfigurationRequestScheduler cameraConfigurationRequestScheduler;

    /**
     * Registered with the scheduler for the life of this object; notifyChange refreshes every
     * bindable property, not only the enabled state.
     */
    private final Observer modelObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            notifyChange();
        }
    };

    public VideoQualityItemViewModel(final Context context, final CameraConfigurationRequestScheduler cameraConfigurationRequestScheduler) {
        this.context = context;
        this.cameraConfigurationRequestScheduler = cameraConfigurationRequestScheduler;

        cameraConfigurationRequestScheduler.addObserver(modelObserver);
    }

    /**
     * Must be called when the view goes away, or the scheduler keeps a reference to this view
     * model and keeps notifying it.
     */
    public void cleanup() {
        cameraConfigurationRequestScheduler.deleteObserver(modelObserver);
    }

    @Bindable
    public boolean isViewEnabled() {
        return !cameraConfigurationRequestScheduler.isUpdating();
    }

    @Override
    public void updateCursor(int loaderId, Cursor data) {
        // 4 is the stream profile loader
        if (loaderId == 4) {
            // Null, closed or empty cursors are skipped, so the subtitles keep their previous
            // values; only the first row is read.
            if (data != null && !data.isClosed() && data.moveToFirst()) {
                StreamProfileDb streamProfileDb = (new StreamProfileDatabaseReader()).cursorToStreamProfileDb(data);
                updateSubtitles(streamProfileDb.getResolutionString(), streamProfileDb.getFps());
            }
        }
    }

    private void updateSubtitles(String resolution, int fps) {
        final String fpsNoLimit = context.getString(R.string.camera_configuration_fps_maximized);

        final int noLimitFps = context.getResources().getInteger(R.integer.no_limit_fps);
        // The no-limit value from resources is shown as the maximized text instead of a number;
        // any other value is shown as digits.
        String fpsPart = (fps != noLimitFps) ? String.valueOf(fps) : fpsNoLimit;

        final String resolutionSubtitle = context.getString(
                RESOLUTION_SUBTITLE_TEMPLATE, resolution);

        currentResolutionSubtitle.set(resolutionSubtitle);

        final String fpsSubtitle = context.getString(FPS_SUBTITLE_TEMPLATE, fpsPart);
        currentFpsSubtitle.set(fpsSubtitle);
    }
}
