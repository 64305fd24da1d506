package com.dortedex.lib.ui;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Shows an error under a text field, with an error icon at the end of the field, once the user has
 * paused typing for a while; hiding it cancels an error still waiting to be shown.
 */
public class EditTextErrorHandler {

    private static final long DEFAULT_DELAY_MILLIS = 500;

    private final TextInputLayout textInputLayout;
    private final EditText editText;
    private final Drawable errorIcon;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pendingError;

    public EditTextErrorHandler(TextInputLayout textInputLayout, EditText editText, Drawable errorIcon) {
        this.textInputLayout = textInputLayout;
        this.editText = editText;
        this.errorIcon = errorIcon;
    }

    public void showErrorTextAfterDelay(String errorText) {
        showErrorTextAfterDelay(errorText, DEFAULT_DELAY_MILLIS);
    }

    public void showErrorTextAfterDelay(final String errorText, long delayMillis) {
        cancelPendingError();
        pendingError = new Runnable() {
            @Override
            public void run() {
                pendingError = null;
                textInputLayout.setErrorEnabled(true);
                textInputLayout.setError(errorText);
                if (errorIcon != null) {
                    editText.setCompoundDrawablesWithIntrinsicBounds(null, null, errorIcon, null);
                }
            }
        };
        handler.postDelayed(pendingError, delayMillis);
    }

    public void hideErrorText() {
        cancelPendingError();
        textInputLayout.setError(null);
        textInputLayout.setErrorEnabled(false);
        editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    private void cancelPendingError() {
        if (pendingError != null) {
            handler.removeCallbacks(pendingError);
            pendingError = null;
        }
    }
}
