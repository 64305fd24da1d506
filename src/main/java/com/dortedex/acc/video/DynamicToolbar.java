/*
 * A Toolbar with zero content insets whose action menu view spans its full width, and which can
 * promote visible menu items to always-shown action buttons up to a caller-given budget. Callers
 * set up the menu first and then call show. Items left over keep the show-as-action setting they
 * already had.
 */
package com.dortedex.acc.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

public class DynamicToolbar extends Toolbar {

    public DynamicToolbar(Context context) {
        super(context);
        setContentInsetsAbsolute(0,0);
    }

    public DynamicToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContentInsetsAbsolute(0,0);
    }

    public DynamicToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContentInsetsAbsolute(0,0);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        if (child instanceof ActionMenuView) {
            // Widening the action menu view to MATCH_PARENT makes it take the toolbar's full width
            // instead of its own measured width.
            params.width = LayoutParams.MATCH_PARENT;
        }
        super.addView(child, params);
    }

    public void show(int maximumButtons) {
        List<MenuItem> visibleItems = getVisibleItems(getMenu());
        int numberOfItems = visibleItems.size();

        // If not every visible item fits, one slot is held back. For example, with 6 visible items
        // and a budget of 4, at most 3 are promoted; with 4 visible items all 4 slots can be used.
        if (numberOfItems > maximumButtons) {
            maximumButtons--;
        }

        int itemCounter = 0;

        for (int index = 0; index < numberOfItems && itemCounter < maximumButtons; index++) {
            MenuItem item = visibleItems.get(index);

            // Only items whose show-as-action includes ifRoom are promoted and counted against the
            // budget. The cast relies on the menu being backed by the appcompat implementation.
            if (((MenuItemImpl) item).requestsActionButton()) {
                itemCounter++;
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
    }

    /**
     * Items are collected in menu order and hidden ones are skipped, so the budget is measured
     * against what the user can actually see.
     */
    private List<MenuItem> getVisibleItems(Menu menu) {
        List<MenuItem> visibleItems = new ArrayList<>();

        int numberOfItems = menu.size();
        for (int index = 0; index < numberOfItems; index++) {
            MenuItem item = menu.getItem(index);
            if (item.isVisible()) {
                visibleItems.add(item);
            }
        }

        return visibleItems;
    }
}
