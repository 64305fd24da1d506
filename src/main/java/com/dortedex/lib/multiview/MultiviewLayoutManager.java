package com.dortedex.lib.multiview;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays the cells out in a grid of the layout's columns by rows that fills the view and scrolls
 * sideways, column after column.
 */
public class MultiviewLayoutManager extends GridLayoutManager {
    private MultiviewLayoutConfig layoutConfig;
    private int columns = 1;

    public MultiviewLayoutManager(Context context, MultiviewLayoutConfig layoutConfig, boolean reverseLayout) {
        super(context, 1, HORIZONTAL, reverseLayout);
        updateLayout(context, layoutConfig);
    }

    /** Uses the layout's grid for the context's orientation. */
    public void updateLayout(Context context, MultiviewLayoutConfig layoutConfig) {
        this.layoutConfig = layoutConfig;
        applyOrientation(context.getResources().getConfiguration().orientation);
    }

    void applyOrientation(int orientation) {
        columns = Math.max(1, layoutConfig.getColumns(orientation));
        setSpanCount(Math.max(1, layoutConfig.getRows(orientation)));
        requestLayout();
    }

    /** The number of cells one screen shows. */
    int getPageSize() {
        return columns * getSpanCount();
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams layoutParams) {
        // Each cell is a column wide; the rows share the height through the spans.
        layoutParams.width = (getWidth() - getPaddingLeft() - getPaddingRight()) / columns;
        return super.checkLayoutParams(layoutParams);
    }
}
