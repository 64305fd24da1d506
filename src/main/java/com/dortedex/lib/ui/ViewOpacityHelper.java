package com.dortedex.lib.ui;

import android.view.View;

/**
 * Shows views as enabled (opaque) or disabled (faded).
 */
public class ViewOpacityHelper {

    private static final float ENABLED_ALPHA = 1.0f;
    private static final float DISABLED_ALPHA = 0.4f;

    public void setEnabledViewOpacity(View... views) {
        setAlpha(ENABLED_ALPHA, views);
    }

    public void setDisabledViewOpacity(View... views) {
        setAlpha(DISABLED_ALPHA, views);
    }

    private static void setAlpha(float alpha, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setAlpha(alpha);
            }
        }
    }
}
