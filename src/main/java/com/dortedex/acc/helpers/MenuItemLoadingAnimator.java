package com.dortedex.acc.helpers;

import android.app.Activity;
import android.view.MenuItem;
import android.widget.ProgressBar;

/**
 * Shows a spinner in place of a menu item (e.g. refresh) while something loads.
 */
public class MenuItemLoadingAnimator {

    private final Activity activity;
    private final MenuItem menuItem;

    public MenuItemLoadingAnimator(Activity activity, MenuItem menuItem) {
        this.activity = activity;
        this.menuItem = menuItem;
    }

    public void showLoadingAnimation() {
        if (menuItem != null && menuItem.getActionView() == null) {
            menuItem.setActionView(new ProgressBar(activity));
        }
    }

    public void hideLoadingAnimation() {
        if (menuItem != null) {
            menuItem.setActionView(null);
        }
    }

    public void setMenuItemVisible(boolean visible) {
        if (menuItem != null) {
            menuItem.setVisible(visible);
        }
    }
}
