/*
 * Builds the stock animations for the call screen: scale-to-zero and scale-to-one animators for a
 * view, and alpha fades for the call-answered transition. Every method is static and the class
 * cannot be instantiated.
 */
package com.dortedex.acc.doorstation;

import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;

class CallAnimationFactory {
    private static final int CALL_ANSWERED_ANIMATION_TIME = 750; //ms
    private static final int CALL_ENDED_ANIMATION_TIME = 150; //ms
    /**
     * Passed to DecelerateInterpolator; a factor above 1 makes the fade slow down more sharply
     * toward its end than the default.
     */
    private static final float DECELERATE_INTERPOLATOR_FACTOR = 2.0f;

    private CallAnimationFactory() {
        /* Do nothing */
    }

    static ViewPropertyAnimator getImplodeAnimator(View view) {
        return getImplodeAnimator(view, null);
    }

    /**
     * Shrinks the view to nothing over 150 ms, speeding up as it goes. A null listener clears any
     * listener left on the view's shared animator.
     */
    static ViewPropertyAnimator getImplodeAnimator(View view, AnimatorListenerAdapter listener) {
        return view.animate()
                .scaleX(0.0f)
                .scaleY(0.0f)
                .setDuration(CallAnimationFactory.CALL_ENDED_ANIMATION_TIME)
                .setInterpolator(new FastOutLinearInInterpolator())
                .setListener(listener);
    }

    /**
     * Reverses the implode by scaling back to full size. It shares the 150 ms ended-call duration
     * and the same accelerating curve.
     */
    static ViewPropertyAnimator getExplodeAnimator(View view, AnimatorListenerAdapter listener) {
        return view.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(CallAnimationFactory.CALL_ENDED_ANIMATION_TIME)
                .setInterpolator(new FastOutLinearInInterpolator())
                .setListener(listener);
    }

    static Animation getCallAnsweredFadeInAnimation() {
        return getCallAnsweredAnimation(0.0f, 1.0f);
    }

    static Animation getCallAnsweredFadeOutAnimation() {
        return getCallAnsweredAnimation(1.0f, 0.0f);
    }

    /**
     * Fade in runs 0 to 1 and fade out runs 1 to 0, each over 750 ms. Both are view Animations,
     * not property animators, so the view's alpha property itself is not changed.
     */
    private static Animation getCallAnsweredAnimation(float fromAlpha, float toAlpha) {
        Animation answeredAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        answeredAnimation.setDuration(CALL_ANSWERED_ANIMATION_TIME);
        answeredAnimation.setInterpolator(new DecelerateInterpolator(DECELERATE_INTERPOLATOR_FACTOR));
        return answeredAnimation;
    }

}
