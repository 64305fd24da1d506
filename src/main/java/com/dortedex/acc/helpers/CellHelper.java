package com.dortedex.acc.helpers;

import android.graphics.Point;
import android.util.DisplayMetrics;

import com.dortedex.acc.AccApplication;

/**
 * The size of a camera cell in the overview grid: two columns in portrait, three in landscape,
 * each cell 16:9.
 */
public class CellHelper {
    private final int cellWidth;

    public CellHelper() {
        DisplayMetrics metrics = AccApplication.getContext().getResources().getDisplayMetrics();
        int columns = metrics.widthPixels > metrics.heightPixels ? 3 : 2;
        cellWidth = metrics.widthPixels / columns;
    }

    public Point getCellSize() {
        return new Point(cellWidth, cellWidth * 9 / 16);
    }

    public int getCellWidth() {
        return cellWidth;
    }
}
