package com.dortedex.acc.configuration.camera.videoaudio.videoquality;

import android.content.Context;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.TwoBottomButtonsViewModel;

import java.util.Observable;
import java.util.Observer;

/**
 * Save and Cancel of the video quality screen. Save is enabled once the resolution or fps differs
 * from the camera's; while the update runs, the progress wheel takes Save's place and Cancel is
 * disabled.
 */
public class VideoQualityTwoBottomButtonsViewModel extends TwoBottomButtonsViewModel {

    private final VideoQualityConfigurationSender videoQualityConfigurationSender;

    private final Observer senderObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            updateButtons();
        }
    };

    public VideoQualityTwoBottomButtonsViewModel(Context context, VideoQualityConfigurationSender videoQualityConfigurationSender) {
        this.videoQualityConfigurationSender = videoQualityConfigurationSender;
        positiveButtonText.set(context.getString(R.string.app_save));
        negativeButtonText.set(context.getString(R.string.app_cancel));
        videoQualityConfigurationSender.addObserver(senderObserver);
        updateButtons();
    }

    /**
     * Must be called when done, or the sender keeps this view model.
     */
    public void cleanup() {
        videoQualityConfigurationSender.deleteObserver(senderObserver);
    }

    private void updateButtons() {
        boolean isUpdating = videoQualityConfigurationSender.isUpdating();
        progressWheelVisible.set(isUpdating);
        positiveButtonVisible.set(!isUpdating);
        positiveButtonEnabled.set(!isUpdating && videoQualityConfigurationSender.hasChangedValues());
        negativeButtonEnabled.set(!isUpdating);
    }
}
