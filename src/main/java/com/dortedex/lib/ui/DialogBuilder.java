package com.dortedex.lib.ui;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * The library's alert dialog builder for an activity.
 */
public class DialogBuilder extends AlertDialog.Builder {

    public DialogBuilder(Activity activity) {
        super(activity);
    }
}
