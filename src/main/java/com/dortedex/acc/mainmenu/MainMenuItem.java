/*
 * Defines the main menu entries, each bundling a title string, a description string and an icon
 * drawable by resource id. MenuPresenter reads these ids to fill each card, and the constant order
 * sets the card order.
 */
package com.dortedex.acc.mainmenu;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.dortedex.acc.R;

enum MainMenuItem {
    /**
     * MainMenuActivity switches only on LIVE and CONFIG, so a new entry also needs a case there to
     * do anything when clicked.
     */
    LIVE(R.string.main_menu_live_title, R.string.main_menu_live_content, R.drawable.ic_live),
    CONFIG(R.string.main_menu_config_title, R.string.main_menu_config_content, R.drawable.ic_config_tv);

    private final @StringRes int titleStringRes;

    private final @StringRes int contentStringRes;

    private final @DrawableRes int drawableRes;

    MainMenuItem(@StringRes int titleStringRes, @StringRes int contentStringRes,
                 @DrawableRes int drawableRes) {
        this.titleStringRes = titleStringRes;
        this.contentStringRes = contentStringRes;
        this.drawableRes = drawableRes;
    }

    public @StringRes int getContentStringRes() {
        return contentStringRes;
    }

    public @DrawableRes int getDrawableRes() {
        return drawableRes;
    }

    public @StringRes int getTitleStringRes() {
        return titleStringRes;
    }
}
