package com.dortedex.lib.ui;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Size of one cell in a grid page of eight cells: two columns of four rows when the page is
 * taller than wide, four columns of two rows otherwise. The owner of the page reports its size;
 * a listener hears when the cell size changes.
 */
public final class CellSizeChangeHandler {
    private static final int CELLS_PER_PAGE = 8;
    private static final int COLUMNS_PORTRAIT = 2;
    private static final int COLUMNS_LANDSCAPE = 4;

    private static Context applicationContext;
    private static int cellWidth;
    private static int cellHeight;
    private static CellSizeChangeListener listener;

    private CellSizeChangeHandler() {
    }

    public interface CellSizeChangeListener {
        void onCellSizeChanged();
    }

    public static void setApplicationContext(Context context) {
        applicationContext = context == null ? null : context.getApplicationContext();
    }

    public static void setCellChangeListener(CellSizeChangeListener cellSizeChangeListener) {
        listener = cellSizeChangeListener;
    }

    /**
     * Works out the cell size for a page of the given size. Returns true, and tells the listener,
     * when the size changed.
     */
    public static synchronized boolean updateLayoutSize(int width, int height) {
        if (width <= 0 || height <= 0) {
            return false;
        }
        int columns = width < height ? COLUMNS_PORTRAIT : COLUMNS_LANDSCAPE;
        int rows = CELLS_PER_PAGE / columns;
        int newWidth = width / columns;
        int newHeight = height / rows;
        if (newWidth == cellWidth && newHeight == cellHeight) {
            return false;
        }
        cellWidth = newWidth;
        cellHeight = newHeight;
        if (listener != null) {
            listener.onCellSizeChanged();
        }
        return true;
    }

    public static synchronized int getCellWidth() {
        ensureSize();
        return cellWidth;
    }

    public static synchronized int getCellHeight() {
        ensureSize();
        return cellHeight;
    }

    /**
     * Before any page has reported its size, the display's size stands in for it.
     */
    private static void ensureSize() {
        if (cellWidth == 0 && applicationContext != null) {
            DisplayMetrics metrics = applicationContext.getResources().getDisplayMetrics();
            updateLayoutSize(metrics.widthPixels, metrics.heightPixels);
        }
    }
}
