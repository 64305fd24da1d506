package com.dortedex.lib.multiview;

import android.content.res.Configuration;

/**
 * Columns and rows of a multiview grid, one pair for portrait and one for landscape.
 */
public class MultiviewLayoutConfig {
    private final int portraitColumns;
    private final int portraitRows;
    private final int landscapeColumns;
    private final int landscapeRows;

    public MultiviewLayoutConfig(int portraitColumns, int portraitRows, int landscapeColumns, int landscapeRows) {
        this.portraitColumns = portraitColumns;
        this.portraitRows = portraitRows;
        this.landscapeColumns = landscapeColumns;
        this.landscapeRows = landscapeRows;
    }

    /**
     * @param orientation Configuration.ORIENTATION_LANDSCAPE or another orientation, read as portrait
     */
    public int getColumns(int orientation) {
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? landscapeColumns : portraitColumns;
    }

    public int getRows(int orientation) {
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? landscapeRows : portraitRows;
    }
}
