package com.dortedex.lib.ui;

import android.graphics.drawable.Drawable;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Shows an error under a text field, with an icon in the field, a little after the user stopped
 * typing; a new call replaces a pending one, and hiding cancels it.
 */
public class EditTextErrorHandler {

    private static final long DEFAULT_DELAY_MILLIS = 500;

    private final TextInputLayout textInputLayout;
    private final EditText editText;
    private final Drawable errorIcon;
    private String errorText;

    private final Runnable showError = new Runnable() {
        @Override
        public void run() {
            textInputLayout.setErrorEnabled(true);
            textInputLayout.setError(errorText);
            editText.setError(errorText, errorIcon);
        }
    };

    public EditTextErrorHandler(TextInputLayout textInputLayout, EditText editText, Drawable errorIcon) {
        this.textInputLayout = textInputLayout;
        this.editText = editText;
        this.errorIcon = errorIcon;
        if (errorIcon != null) {
            errorIcon.setBounds(0, 0, errorIcon.getIntrinsicWidth(), errorIcon.getIntrinsicHeight());
        }
    }

    public void showErrorTextAfterDelay(String text) {
        showErrorTextAfterDelay(text, DEFAULT_DELAY_MILLIS);
    }

    public void showErrorTextAfterDelay(String text, long delayMillis) {
        editText.removeCallbacks(showError);
        errorText = text;
        editText.postDelayed(showError, delayMillis);
    }

    public void hideErrorText() {
        editText.removeCallbacks(showError);
        textInputLayout.setError(null);
        textInputLayout.setErrorEnabled(false);
        editText.setError(null, null);
    }
}
