package com.dortedex.lib.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

/**
 * A dialog with a title, a message and an OK button that closes it (framework fragments).
 */
public class OkDialogFragment extends DialogFragment {

    private static final String ARGUMENT_TITLE = "title";
    private static final String ARGUMENT_MESSAGE = "message";

    /** Shows the dialog unless one with this tag is already shown. */
    public static void showDialog(String title, String message, String tag, FragmentManager fragmentManager) {
        if (fragmentManager.findFragmentByTag(tag) != null) {
            return;
        }
        OkDialogFragment fragment = new OkDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARGUMENT_TITLE, title);
        arguments.putString(ARGUMENT_MESSAGE, message);
        fragment.setArguments(arguments);
        fragment.show(fragmentManager, tag);
    }

    /** A dialog with a message and no title. */
    public static void showDialog(String message, String tag, FragmentManager fragmentManager) {
        showDialog(null, message, tag, fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString(ARGUMENT_MESSAGE))
                .setPositiveButton(android.R.string.ok, null);
        String title = getArguments().getString(ARGUMENT_TITLE);
        if (title != null) {
            builder.setTitle(title);
        }
        return builder.create();
    }
}
