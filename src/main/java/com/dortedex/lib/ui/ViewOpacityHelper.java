package com.dortedex.lib.ui;

import android.view.View;

/**
 * Dims the views of an item that can't be used, and shows them fully again when it can.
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
