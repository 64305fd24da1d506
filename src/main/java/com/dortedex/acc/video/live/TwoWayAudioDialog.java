/*
 * Shows an OK dialog telling the user two-way audio failed, with a fixed fragment tag.
 */
package com.dortedex.acc.video.live;

import android.app.FragmentManager;
import android.content.Context;

import com.dortedex.acc.R;
import com.dortedex.lib.ui.fragments.OkDialogFragment;

public class TwoWayAudioDialog {

    /**
     * One fixed tag is used for every error dialog shown here.
     */
    private static final String MIC_AUDIO_TRANSMIT_ERROR_DIALOG_TAG = "mic_audio_transmit_error_dialog_tag";

    public static void showErrorDialog(Context context, FragmentManager fragmentManager) {
        OkDialogFragment.showDialog(
                context.getString(R.string.app_d_error_title),
                context.getString(R.string.live_d_two_way_audio_error_message),
                MIC_AUDIO_TRANSMIT_ERROR_DIALOG_TAG,
                fragmentManager
        );
    }
}
