/*
 * Backs the switch that turns frame-rate maximization on and off for a stream profile. A stream
 * profile cursor sets the switch state, which is on when the stored rate equals the no-limit
 * value, and records the row id. A user toggle on this switch does one of two things. When the
 * switch is on, it first remembers the sender's current rate and then sends the no-limit rate.
 * When it is off, it sends that remembered rate back.
 */
package com.dortedex.acc.configuration.camera.videoaudio.videoquality.fps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import androidx.databinding.Bindable;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.CursorLoaderListener;
import com.dortedex.acc.configuration.camera.SwitchViewModel;
import com.dortedex.acc.configuration.camera.videoaudio.videoquality.VideoQualityConfigurationSender;
import com.dortedex.acc.video.streamprofile.StreamProfileDatabaseReader;
import com.dortedex.acc.video.streamprofile.StreamProfileDb;
import com.dortedex.lib.log.AxisLog;

public class FpsSwitchViewModel extends SwitchViewModel
        implements CursorLoaderListener.CursorListener {

    private final VideoQualityConfigurationSender videoQualityConfigurationSender;
    private final StreamProfileDatabaseReader streamProfileDatabaseReader;
    private long streamProfileDatabaseId;
    private final int NO_LIMIT_FPS;
    /**
     * -1 means no rate has been remembered yet; see getOldFpsValue.
     */
    private int oldFpsValue = -1;

    public FpsSwitchViewModel(final Context context,
                              final VideoQualityConfigurationSender videoQualityConfigurationSender) {
        super(videoQualityConfigurationSender.getScheduler());
        this.videoQualityConfigurationSender = videoQualityConfigurationSender;

        title.set(context.getString(R.string.camera_configuration_fps_maximize_title));
        switchEnabled.set(true);

        streamProfileDatabaseReader = new StreamProfileDatabaseReader();
        NO_LIMIT_FPS = context.getResources().getInteger(R.integer.no_limit_fps);
    }

    @Override
    public void switchToggledByUser(final boolean isChecked) {
        AxisLog.d("Switching frame rate maximization to: " + (isChecked ? "on" : "off"));
        // The new rate is chosen from switchOn inside saveFpsValue, not from the isChecked
        // argument.
        saveFpsValue();
    }

    @Override
    public void iconTapped() {
        // Do nothing
    }

    @Override
    public void updateCursor(int loaderId, Cursor data) {
        // 4 is the stream profile loader
        if (loaderId == 4 &&
                data != null && !data.isClosed() && data.getCount() > 0) {

            data.moveToFirst();
            streamProfileDatabaseId = data.getLong(data.getColumnIndex(BaseColumns._ID));

            final StreamProfileDb streamProfileDb =
                    streamProfileDatabaseReader.getStreamProfileDb(data);

            final boolean isNoLimit = streamProfileDb.getFps() == NO_LIMIT_FPS;
            switchOn.set(isNoLimit);
            // The switch becomes visible only after the first stream profile row arrives.
            switchVisible.set(true);
        }
    }

    @Override
    @Bindable
    public boolean isLoadingIndicationVisible() {
        return false;
    }

    private void saveFpsValue() {
        if (switchOn.get()) {
            // The rate is captured before the no-limit value is sent, so it can be restored when
            // the switch is turned off again.
            setOldFpsValue();
        }

        final int fps = switchOn.get() ? NO_LIMIT_FPS : getOldFpsValue();

        final ContentValues values = new ContentValues();
        values.put("fps", fps);

        videoQualityConfigurationSender.setFps(fps, values, streamProfileDatabaseId);
    }

    private void setOldFpsValue() {
        oldFpsValue = videoQualityConfigurationSender.getFps();
    }

    private int getOldFpsValue() {
        // When the switch is turned off before any rate was remembered, for example when the
        // profile was loaded as no-limit, 15 is used and kept.
        if (oldFpsValue == -1) {
            oldFpsValue = 15;
        }
        return oldFpsValue;
    }
}
