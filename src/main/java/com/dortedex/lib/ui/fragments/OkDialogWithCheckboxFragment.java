package com.dortedex.lib.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * A dialog with a title, a message, a check box and an OK button.
 */
public class OkDialogWithCheckboxFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_CHECKBOX_TEXT = "checkboxText";

    private DialogInterface.OnClickListener okListener;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    /**
     * Does nothing while a dialog with the same tag is shown.
     */
    public static void showDialog(String title, String message, String checkboxText, String tag,
                                  FragmentManager fragmentManager, DialogInterface.OnClickListener okListener,
                                  CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        if (fragmentManager.findFragmentByTag(tag) != null) {
            return;
        }
        OkDialogWithCheckboxFragment fragment = new OkDialogWithCheckboxFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_CHECKBOX_TEXT, checkboxText);
        fragment.setArguments(args);
        fragment.okListener = okListener;
        fragment.checkedChangeListener = checkedChangeListener;
        fragmentManager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        CheckBox checkBox = new CheckBox(getActivity());
        checkBox.setText(args.getString(ARG_CHECKBOX_TEXT));
        checkBox.setOnCheckedChangeListener(checkedChangeListener);
        int padding = (int) (20 * getResources().getDisplayMetrics().density);
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE))
                .setView(checkBox, padding, 0, padding, 0)
                .setPositiveButton(android.R.string.ok, okListener)
                .create();
    }
}
