/*
 * Lists the five tutorial steps in display order, each pairing a text resource with a drawable
 * resource; values() returns them in that order.
 */
package com.dortedex.acc.configuration;

import com.dortedex.acc.R;

enum TutorialMenuItem {
    STEP1(R.string.config_tutorial_step_1, R.drawable.tutorial_step_one),
    STEP2(R.string.config_tutorial_step_2, R.drawable.tutorial_step_two),
    STEP3(R.string.config_tutorial_step_3, R.drawable.tutorial_step_three),
    STEP4(R.string.config_tutorial_step_4, R.drawable.tutorial_step_four),
    STEP5(R.string.config_tutorial_step_5, R.drawable.tutorial_step_five);

    private final int textRes;
    private final int drawableRes;

    private TutorialMenuItem(int textRes, int drawableRes) {
        this.textRes = textRes;
        this.drawableRes = drawableRes;
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    public int getTextRes() {
        return textRes;
    }
}
