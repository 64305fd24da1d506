/*
 * Shows a non-cancelable alert with a title, a message and one OK button whose click goes to the
 * supplied listener; showDialog builds the fragment and shows it under a fixed tag.
 */
package com.dortedex.acc.configuration.tv;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dortedex.acc.R;

public class TvDialogFragment extends DialogFragment {

    private static final String TAG = "TV_DIALOG";

    /**
     * Held as plain fields rather than fragment arguments, so they are not saved in any bundle;
     * setRetainInstance(true) in newInstance is what keeps them alive across configuration
     * changes.
     */
    private int title;
    private int message;
    private DialogInterface.OnClickListener onClickListener;

    private static TvDialogFragment newInstance(int title, int message, DialogInterface.OnClickListener onClickListener) {
        TvDialogFragment fragment = new TvDialogFragment();
        fragment.setRetainInstance(true);
        fragment.title = title;
        fragment.message = message;
        fragment.onClickListener = onClickListener;
        // Back presses and outside taps do not dismiss the dialog, so the OK button is the way to
        // close it.
        fragment.setCancelable(false);

        return fragment;
    }

    public static void showDialog(int title, int message, FragmentManager fragmentManager, DialogInterface.OnClickListener onClickListener) {
        newInstance(title, message, onClickListener).show(fragmentManager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.app_ok, onClickListener)
                .create();
    }

    @Override
    public void onDestroyView() {
        // Clears the dismiss message so onDismiss is not triggered when the view is destroyed
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setDismissMessage(null);
        }

        super.onDestroyView();
    }
}
