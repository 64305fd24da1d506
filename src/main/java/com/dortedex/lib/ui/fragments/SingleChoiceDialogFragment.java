package com.dortedex.lib.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A list of items of which one is chosen, with a button that confirms the choice: the listener
 * gets the index of the chosen item when the button is pressed.
 */
public class SingleChoiceDialogFragment extends DialogFragment {

    private String title;
    private String message;
    private CharSequence[] items;
    private int checkedItem;
    private String okText;
    private DialogInterface.OnClickListener onClickListener;

    public static void showDialog(String title, String message, CharSequence[] items, int checkedItem, String okText,
                                  DialogInterface.OnClickListener onClickListener, FragmentManager fragmentManager, String tag) {
        SingleChoiceDialogFragment fragment = new SingleChoiceDialogFragment();
        // The listener lives in a field, so the instance is retained across recreation.
        fragment.setRetainInstance(true);
        fragment.title = title;
        fragment.message = message;
        fragment.items = items;
        fragment.checkedItem = checkedItem;
        fragment.okText = okText;
        fragment.onClickListener = onClickListener;
        fragment.show(fragmentManager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title);
        if (message != null) {
            builder.setMessage(message);
        }
        return builder
                .setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkedItem = which;
                    }
                })
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onClickListener != null) {
                            onClickListener.onClick(dialog, checkedItem);
                        }
                    }
                })
                .create();
    }

    @Override
    public void onDestroyView() {
        // A retained dialog would otherwise be dismissed when its view goes away.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
