package com.dortedex.lib.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

/**
 * A text field that shows an error only as its icon: the text goes to the surrounding
 * TextInputLayout, so the field's own error pop-up is never shown.
 */
public class EditTextNoErrorText extends TextInputEditText {

    public EditTextNoErrorText(Context context) {
        super(context);
    }

    public EditTextNoErrorText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextNoErrorText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setError(CharSequence error, Drawable icon) {
        Drawable[] drawables = getCompoundDrawablesRelative();
        setCompoundDrawablesRelative(drawables[0], drawables[1], error == null ? null : icon, drawables[3]);
    }
}
