/*
 * Drives a frame-rate slider whose positions 0 to max_fps - 1 stand for 1 to max_fps frames per
 * second. A stream profile cursor supplies the starting rate and the row id; the rate is pushed
 * into the sender as its initial value and mirrored on the slider. Dragging only updates the
 * label, and releasing the thumb sends the chosen rate together with the row id. When the sender
 * reports a change, the slider is re-synced from the sender's current rate, and a no-limit rate
 * disables it and parks it at the maximum.
 */
package com.dortedex.acc.configuration.camera.videoaudio.videoquality.fps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.widget.SeekBar;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.CursorLoaderListener;
import com.dortedex.acc.configuration.camera.videoaudio.videoquality.VideoQualityConfigurationSender;
import com.dortedex.acc.video.streamprofile.StreamProfileDatabaseReader;
import com.dortedex.acc.video.streamprofile.StreamProfileDb;

import java.util.Observable;
import java.util.Observer;

public class FpsSliderViewModel extends BaseObservable
        implements CursorLoaderListener.CursorListener {

    public ObservableField<String> title = new ObservableField<>("");
    public final ObservableInt seekbarProgress = new ObservableInt();
    public final ObservableInt seekbarSteps = new ObservableInt();
    public final ObservableBoolean seekbarEnabled = new ObservableBoolean();
    public final ObservableField<String> seekbarValueLabel = new ObservableField<>();

    private final StreamProfileDatabaseReader streamProfileDatabaseReader;
    private final VideoQualityConfigurationSender videoQualityConfigurationSender;
    /**
     * _ID of the stream profile row, set from the cursor and used as the target of every setFps
     * call; it stays 0 until a profile row is loaded.
     */
    private long streamProfileBaseId;
    private final int NO_LIMIT_FPS;
    private final int MAX_FPS;

    /**
     * Re-syncs the slider from the sender before notifying, so a rate change made elsewhere is
     * reflected in progress, label and enabled state.
     */
    private final Observer modelObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            updateSeekbar(videoQualityConfigurationSender.getFps());
            notifyChange();
        }
    };

    public FpsSliderViewModel(final Context context,
            final VideoQualityConfigurationSender videoQualityConfigurationSender) {
        this.videoQualityConfigurationSender = videoQualityConfigurationSender;
        this.videoQualityConfigurationSender.addObserver(modelObserver);

        title.set(context.getString(R.string.camera_configuration_fps_manual_title));
        // Steps counts positions from zero, so a max_fps of 25 would give 24 steps, with progress
        // 0 to 24 mapping to 1 to 25 fps.
        seekbarSteps.set(context.getResources().getInteger(R.integer.max_fps) - 1);

        streamProfileDatabaseReader = new StreamProfileDatabaseReader();
        NO_LIMIT_FPS = context.getResources().getInteger(R.integer.no_limit_fps);
        MAX_FPS = context.getResources().getInteger(R.integer.max_fps);
    }

    public void cleanup() {
        videoQualityConfigurationSender.deleteObserver(modelObserver);
    }

    /**
     * Only the label follows the drag; nothing is sent until the touch ends.
     */
    public void onValueChanged(SeekBar seekBar, int progress, boolean isTouchKey) {
        final int seekBarValue = progress;
        seekbarValueLabel.set(String.valueOf(getFpsForSeekBarProgress(seekBarValue)));
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        saveFpsValue();
    }

    @Override
    public void updateCursor(int loaderId, Cursor data) {
        // 4 is the stream profile loader
        if (loaderId == 4 &&
                data != null && !data.isClosed() && data.getCount() > 0) {

            data.moveToFirst();
            streamProfileBaseId = data.getLong(data.getColumnIndex(BaseColumns._ID));

            final StreamProfileDb streamProfileDb =
                    streamProfileDatabaseReader.getStreamProfileDb(data);
            final int fps = streamProfileDb.getFps();
            videoQualityConfigurationSender.setInitialFps(fps);
            updateSeekbar(fps);
        }
    }

    @Bindable
    public boolean isViewEnabled() {
        return !videoQualityConfigurationSender.isUpdating();
    }

    private void updateSeekbar(final int fps) {
       // While disabled, the label is cleared and the slider is parked at the max_fps position, so
       // the no-limit value is never used as a position.
       if (fps == NO_LIMIT_FPS) {
           seekbarValueLabel.set("");

           seekbarEnabled.set(false);
           seekbarProgress.set(getSeekBarProgressForFps(MAX_FPS));
       } else {
           seekbarEnabled.set(true);
           seekbarProgress.set(getSeekBarProgressForFps(fps));

           seekbarValueLabel.set(String.valueOf(fps));
       }
    }

    private void saveFpsValue() {
        // Reads the bound seekbarProgress field rather than the SeekBar passed to the callback, so
        // the saved rate is whatever that field holds when the touch ends.
        final int seekBarValue = seekbarProgress.get();
        final int fps = getFpsForSeekBarProgress(seekBarValue);

        final ContentValues values = new ContentValues(1);
        values.put("fps", fps);

        videoQualityConfigurationSender.setFps(fps, values, streamProfileBaseId);
    }

    /**
     * Convert from an fps value (starting at 1) to the seek bar progress (starting at 0).
     */
    private int getSeekBarProgressForFps(final int fps) {
        return fps - 1;
    }

    /**
     * Convert from the seek bar progress (starting at 0) to an fps value (starting at 1).
     */
    private int getFpsForSeekBarProgress(final int seekBarValue) {
        return seekBarValue + 1;
    }
}
