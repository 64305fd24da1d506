package com.dortedex.lib.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

/**
 * A dialog with a title, a message and an OK button that closes it.
 */
public class OkDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    public static void showDialog(String message, String tag, FragmentManager fragmentManager) {
        showDialog(null, message, tag, fragmentManager);
    }

    /**
     * Does nothing while a dialog with the same tag is shown. State loss is allowed, as the dialog
     * may be asked for from a background callback.
     */
    public static void showDialog(String title, String message, String tag, FragmentManager fragmentManager) {
        if (fragmentManager.findFragmentByTag(tag) != null) {
            return;
        }
        OkDialogFragment fragment = new OkDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        fragmentManager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
