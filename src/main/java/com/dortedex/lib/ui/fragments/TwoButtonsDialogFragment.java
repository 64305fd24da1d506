package com.dortedex.lib.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A confirmation dialog with a positive and a negative button (framework fragments). The
 * listeners live in fields, so the instance is retained across configuration changes.
 */
public class TwoButtonsDialogFragment extends DialogFragment {

    private String title;
    private String message;
    private String positiveLabel;
    private String negativeLabel;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    /** Shows the dialog unless one with this tag is already shown. Either listener may be null. */
    public static void showDialog(String title, String message, String positiveLabel, String negativeLabel,
                                  String tag, FragmentManager fragmentManager,
                                  DialogInterface.OnClickListener positiveListener,
                                  DialogInterface.OnClickListener negativeListener) {
        if (fragmentManager.findFragmentByTag(tag) != null) {
            return;
        }
        TwoButtonsDialogFragment fragment = new TwoButtonsDialogFragment();
        fragment.setRetainInstance(true);
        fragment.title = title;
        fragment.message = message;
        fragment.positiveLabel = positiveLabel;
        fragment.negativeLabel = negativeLabel;
        fragment.positiveListener = positiveListener;
        fragment.negativeListener = negativeListener;
        fragment.show(fragmentManager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveLabel, positiveListener)
                .setNegativeButton(negativeLabel, negativeListener)
                .create();
    }
}
