package com.dortedex.lib.ui;

import android.view.View;

/**
 * Dims views that stand for something disabled and restores them when enabled again.
 */
public class ViewOpacityHelper {

    private static final float ALPHA_ENABLED = 1f;
    private static final float ALPHA_DISABLED = 0.3f;

    public void setEnabledViewOpacity(View... views) {
        setAlpha(ALPHA_ENABLED, views);
    }

    public void setDisabledViewOpacity(View... views) {
        setAlpha(ALPHA_DISABLED, views);
    }

    private static void setAlpha(float alpha, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setAlpha(alpha);
            }
        }
    }
}
