package com.dortedex.lib.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A dialog with a title, a message and a positive and a negative button, each closing it after
 * its listener (if any) has run.
 */
public class TwoButtonsDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_NEGATIVE = "negative";

    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    /**
     * Does nothing while a dialog with the same tag is shown.
     */
    public static void showDialog(String title, String message, String positiveLabel, String negativeLabel,
                                  String tag, FragmentManager fragmentManager,
                                  DialogInterface.OnClickListener positiveListener,
                                  DialogInterface.OnClickListener negativeListener) {
        if (fragmentManager.findFragmentByTag(tag) != null) {
            return;
        }
        TwoButtonsDialogFragment fragment = new TwoButtonsDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_POSITIVE, positiveLabel);
        args.putString(ARG_NEGATIVE, negativeLabel);
        fragment.setArguments(args);
        fragment.positiveListener = positiveListener;
        fragment.negativeListener = negativeListener;
        fragmentManager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton(args.getString(ARG_POSITIVE), positiveListener)
                .setNegativeButton(args.getString(ARG_NEGATIVE), negativeListener)
                .create();
    }
}
