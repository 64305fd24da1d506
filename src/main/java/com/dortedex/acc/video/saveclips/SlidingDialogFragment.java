/*
 * Base dialog fragment that pins its window to the bottom of the screen with wrap-content height
 * and can be cancelled by back or by an outside touch. Its look is set through an arguments Bundle
 * made by ArgumentsBuilder. The constructor installs default arguments, and callers may replace
 * them through setArguments before the dialog is created. onCreate reads the theme, and
 * onCreateDialog reads the dimming and animation flags.
 */
package com.dortedex.acc.video.saveclips;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.dortedex.acc.R;

/**
 * Abstract, so concrete dialogs subclass it and supply their own content.
 */
public abstract class SlidingDialogFragment extends DialogFragment {

    public static class ArgumentsBuilder {

        /**
         * Defaults: dimming forced on, the sliding window animation applied over the style's own,
         * and the base app theme.
         */
        private boolean backgroundDimEnabled = true;
        private boolean useWindowAnimationsFromStyle = false;
        private int theme = R.style.AppBaseTheme;

        public ArgumentsBuilder theme(int theme) {
            this.theme = theme;
            return this;
        }

        public ArgumentsBuilder forceBackgroundDimming(boolean enabled) {
            backgroundDimEnabled = enabled;
            return this;
        }

        public ArgumentsBuilder useWindowAnimationsFromStyle(boolean enabled) {
            useWindowAnimationsFromStyle = enabled;
            return this;
        }

        /**
         * Writes all three keys, so a Bundle from build always carries every value the fragment
         * reads.
         */
        public Bundle build() {
            Bundle args = new Bundle();
            args.putInt(BUNDLE_TAG_THEME, theme);
            args.putBoolean(BUNDLE_TAG_FORCE_BACKGROUND_DIMMING, backgroundDimEnabled);
            args.putBoolean(BUNDLE_TAG_USE_WINDOW_ANIMATIONS_FROM_STYLE, useWindowAnimationsFromStyle);
            return args;
        }
    }

    private static final String BUNDLE_TAG_THEME = "theme";
    private static final String BUNDLE_TAG_FORCE_BACKGROUND_DIMMING = "forceBackgroundDimming";
    private static final String BUNDLE_TAG_USE_WINDOW_ANIMATIONS_FROM_STYLE = "useWindowAnimationsFromStyle";

    /** Constructs a sliding dialog fragment. */
    public SlidingDialogFragment() {
        // Default arguments guarantee the theme and flags exist even when no caller sets them; on
        // a Bundle that lacks a key, getInt returns 0 and getBoolean returns false.
        setArguments(new ArgumentsBuilder().build());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame, so only the theme's styling and the window settings below decide how the
        // dialog looks.
        setStyle(STYLE_NO_FRAME, getArguments().getInt(BUNDLE_TAG_THEME));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog fragment = super.onCreateDialog(savedInstanceState);
        fragment.setCancelable(true);
        fragment.setCanceledOnTouchOutside(true);

        Window window = fragment.getWindow();

        // Setting the gravity will make the dialog wrap_contents horizontally and align to bottom.
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // When false, dimming is not switched off; it is left to whatever the theme specifies.
        if (getArguments().getBoolean(BUNDLE_TAG_FORCE_BACKGROUND_DIMMING)) {
            window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            wlp.dimAmount = 0.6f;
        }

        // When the flag is false, the style's window animations are overridden by the sliding
        // animation; when true, the style's own are kept.
        if(!getArguments().getBoolean(BUNDLE_TAG_USE_WINDOW_ANIMATIONS_FROM_STYLE)) {
            window.setWindowAnimations(R.style.SlidingDialogWindowAnimationStyle);
        }

        return fragment;
    }

}
