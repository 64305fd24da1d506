package com.dortedex.lib.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Builds a plain alert dialog for an activity.
 */
public class DialogBuilder {

    private final AlertDialog.Builder builder;

    public DialogBuilder(Activity activity) {
        builder = new AlertDialog.Builder(activity);
    }

    public DialogBuilder setTitle(int titleRes) {
        builder.setTitle(titleRes);
        return this;
    }

    public DialogBuilder setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public DialogBuilder setPositiveButton(int labelRes, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(labelRes, listener);
        return this;
    }

    public Dialog create() {
        return builder.create();
    }
}
