/*
 * Delays an input error on a text field and its TextInputLayout, and posts the update on the main
 * thread. A show or hide call first cancels any update still pending.
 */
package com.dortedex.lib.ui;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Shows an input error a moment after the user stopped typing: the text under the field (its
 * TextInputLayout) and the error icon in the field. A newer call replaces a pending one.
 */
public class EditTextErrorHandler {
    private static final long DEFAULT_DELAY_MILLIS = 500;

    private final TextInputLayout textInputLayout;
    private final EditText editText;
    private final Drawable errorIcon;
    /**
     * Bound to the main looper, so the posted Runnable touches the views on the UI thread
     * whichever thread made the call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public EditTextErrorHandler(TextInputLayout textInputLayout, EditText editText, Drawable errorIcon) {
        this.textInputLayout = textInputLayout;
        this.editText = editText;
        this.errorIcon = errorIcon;
        if (errorIcon != null) {
            // EditText.setError draws its icon at the icon's current bounds, so they are set once
            // to the icon's own size.
            errorIcon.setBounds(0, 0, errorIcon.getIntrinsicWidth(), errorIcon.getIntrinsicHeight());
        }
    }

    public void showErrorTextAfterDelay(String errorText) {
        showErrorTextAfterDelay(errorText, DEFAULT_DELAY_MILLIS);
    }

    public void showErrorTextAfterDelay(final String errorText, long delayMillis) {
        // Drops any error still waiting, e.g. three calls within 500 ms leave only the last call's
        // error to show.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                textInputLayout.setError(errorText);
                editText.setError(errorText, errorIcon);
            }
        }, delayMillis);
    }

    public void hideErrorText() {
        // Cancels first so an error posted earlier can't appear after it was hidden.
        handler.removeCallbacksAndMessages(null);
        textInputLayout.setError(null);
        textInputLayout.setErrorEnabled(false);
        editText.setError(null, null);
    }
}
