/*
 * Keeps the audio on/off switch in step with the camera row and sends user toggles to the camera
 * through the shared request scheduler. A toggle sets isUpdateRequested and asks the scheduler to
 * configure audio. While that flag is set, incoming rows keep the user's switch value instead of
 * the stored one. When the scheduler reports the audio update finished without failure, the flag
 * is cleared and the new status is written to the database in the background. On failure the
 * switch is flipped back.
 */
package com.dortedex.acc.configuration.camera.videoaudio.audio;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.VisibleForTesting;
import androidx.databinding.Bindable;

import bolts.CancellationTokenSource;
import bolts.Task;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.CursorLoaderListener;
import com.dortedex.acc.configuration.camera.CameraConfigurationRequestScheduler;
import com.dortedex.acc.configuration.camera.SwitchViewModel;
import com.dortedex.acc.data.Camera;
import com.dortedex.acc.database.CameraCursorTransformer;
import com.dortedex.acc.device.audio.AudioStatus;
import com.dortedex.acc.device.audio.AudioStatusDatabaseWriter;

import java.util.concurrent.Callable;

/**
 * View model for the audio switch and its texts.
 */
public class AudioSwitchViewModel extends SwitchViewModel implements CursorLoaderListener.CursorListener {

    /**
     * Set between a user toggle and the scheduler's success or failure report. It decides whether
     * cursor rows may overwrite the switch and whether scheduler callbacks are treated as answers
     * to this model's request.
     */
    private boolean isUpdateRequested;
    private final AudioStatusDatabaseWriter audioStatusDatabaseWriter;
    /**
     * Last camera read from loader 1. writeToDatabaseAsync reads its serial number and video
     * source, so the database write depends on a row having arrived first.
     */
    private Camera camera;

    public AudioSwitchViewModel(Context context, CameraConfigurationRequestScheduler scheduler) {
        this(context, new AudioStatusDatabaseWriter(context.getContentResolver()), scheduler);
    }

    @VisibleForTesting
    AudioSwitchViewModel(Context context, AudioStatusDatabaseWriter audioStatusDatabaseWriter, CameraConfigurationRequestScheduler scheduler) {
        super(scheduler);
        this.audioStatusDatabaseWriter = audioStatusDatabaseWriter;

        title.set(context.getString(R.string.camera_configuration_audio_title));
        subtitleVisible.set(true);
        subtitle.set(context.getString(R.string.camera_configuration_audio_subtitle));
        switchEnabled.set(true);
        switchVisible.set(true);
    }

    @Override
    public void switchToggledByUser(boolean isToggledOn) {
        // The flag is set before the request starts so that state callbacks raised during it are
        // recognised as belonging to this toggle.
        isUpdateRequested = true;
        // A new token source is made for each toggle and is not kept, so this model cannot cancel
        // the request later.
        getScheduler().configureAudioAsync(isToggledOn, new CancellationTokenSource().getToken());
    }

    @Override
    public void updateCursor(int loader_id, Cursor cursor) {
        // Loader 1 delivers the camera row
        if (loader_id == 1 && cursor != null
                && cursor.getCount() > 0 && !cursor.isClosed() && cursor.moveToFirst()) {
            camera = CameraCursorTransformer.transform(cursor);
            updateSwitchState(cursor);
        }
    }

    @Override
    @Bindable
    public boolean isLoadingIndicationVisible() {
        // The loading indicator mirrors the scheduler's audio-update state rather than a local
        // flag.
        return getScheduler().isUpdatingAudio();
    }

    @Override
    protected void onSchedulerStateChanged() {
        if (didUpdateSucceed()) {
            isUpdateRequested = false;

            // The switch still shows the user's choice at this point, because rows that arrived
            // during the request did not overwrite it. Its value is therefore the status to
            // persist.
            final AudioStatus audioStatus = switchOn.get() ? AudioStatus.ENABLED : AudioStatus.DISABLED;
            writeToDatabaseAsync(audioStatus);
        }
    }

    private void writeToDatabaseAsync(final AudioStatus audioStatus) {
        // The write runs off the calling thread, and the returned task is not observed.
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                audioStatusDatabaseWriter.writeAudioStatus(audioStatus, camera.getSerialNumber(), camera.getVideoSource());
                return null;
            }
        });
    }

    @Override
    protected void onSchedulerError() {
        // A scheduler error resets the switch only while this model has a toggle pending;
        // otherwise the error is ignored here.
        if (didUpdateFail()) {
            isUpdateRequested = false;
            resetSwitch();
        }
    }

    private void updateSwitchState(Cursor cursor) {
        boolean isSwitchOn;
        AudioStatus configuredAudioStatus = AudioStatus.valueOf(cursor.getInt(cursor.getColumnIndex("audio_status")));

        // Example: the user turns audio on while the stored status is still DISABLED. A row that
        // arrives mid-request keeps the switch on instead of snapping it back to off.
        if (isUpdateRequested) {
            isSwitchOn = this.switchOn.get();
        } else {
            isSwitchOn = configuredAudioStatus == AudioStatus.ENABLED;
        }
        this.switchOn.set(isSwitchOn);
    }

    private boolean didUpdateSucceed() {
        return this.isUpdateRequested && !getScheduler().isUpdatingAudio() && !getScheduler().hasAudioFailure();
    }

    private boolean didUpdateFail() {
        return this.isUpdateRequested && getScheduler().hasAudioFailure();
    }

    private void resetSwitch() {
        // Inverting the current value undoes the user flip that started the failed request.
        switchOn.set(!switchOn.get());
    }

    @Override
    public void iconTapped() {
        // Do nothing
    }
}
