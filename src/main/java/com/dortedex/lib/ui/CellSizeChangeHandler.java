package com.dortedex.lib.ui;

import android.content.Context;

/**
 * Keeps the size of one cell of a device grid: eight cells a page, two columns of four when the
 * layout is upright and four columns of two when it lies, less a small margin around each cell.
 */
public final class CellSizeChangeHandler {

    private static final int CELLS_PER_PAGE = 8;
    private static final int COLUMNS_UPRIGHT = 2;
    private static final int COLUMNS_LYING = 4;
    private static final int CELL_MARGIN_DP = 4;

    /**
     * Told when the cell size has changed.
     */
    public interface CellSizeChangeListener {
        void onCellSizeChanged();
    }

    private static Context applicationContext;
    private static CellSizeChangeListener listener;
    private static int cellWidth;
    private static int cellHeight;

    private CellSizeChangeHandler() {
    }

    public static synchronized void setApplicationContext(Context context) {
        applicationContext = context == null ? null : context.getApplicationContext();
    }

    /** Only the latest listener is kept. */
    public static synchronized void setCellChangeListener(CellSizeChangeListener cellSizeChangeListener) {
        listener = cellSizeChangeListener;
    }

    public static synchronized int getCellWidth() {
        return cellWidth;
    }

    public static synchronized int getCellHeight() {
        return cellHeight;
    }

    /**
     * Computes the cell size for a layout of this size.
     *
     * @return true when the cell size changed (the listener has then been told)
     */
    public static boolean updateLayoutSize(int width, int height) {
        CellSizeChangeListener toTell;
        synchronized (CellSizeChangeHandler.class) {
            if (width <= 0 || height <= 0) {
                return false;
            }
            int columns = width > height ? COLUMNS_LYING : COLUMNS_UPRIGHT;
            int rows = CELLS_PER_PAGE / columns;
            int margin = 2 * marginPixels();
            int newWidth = Math.max(1, width / columns - margin);
            int newHeight = Math.max(1, height / rows - margin);
            if (newWidth == cellWidth && newHeight == cellHeight) {
                return false;
            }
            cellWidth = newWidth;
            cellHeight = newHeight;
            toTell = listener;
        }
        if (toTell != null) {
            toTell.onCellSizeChanged();
        }
        return true;
    }

    private static int marginPixels() {
        if (applicationContext == null) {
            return 0;
        }
        return Math.round(CELL_MARGIN_DP * applicationContext.getResources().getDisplayMetrics().density);
    }
}
