/*
 * Draws a row of page dots along the bottom of a horizontal RecyclerView, one per adapter item,
 * and fills the dot of the page being shown. getItemOffsets reserves a strip below each item, and
 * onDrawOver lays out the dots centred in that strip. getHighlightedPosition picks the page by
 * comparing the first visible item's left edge with the value stored on the previous draw.
 */
package com.dortedex.acc.whatsnew;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.R;

public class CirclePagerIndicatorDecoration extends RecyclerView.ItemDecoration {
    private static final float DISPLAY_DENSITY = Resources.getSystem().getDisplayMetrics().density;

    private final float INDICATOR_ITEM_PADDING = 4 * DISPLAY_DENSITY;
    private final float INDICATOR_HEIGHT = 16 * DISPLAY_DENSITY;
    private final float INDICATOR_ITEM_LENGTH = 16 * DISPLAY_DENSITY;
    /**
     * The horizontal step from one dot slot to the next is the slot length plus the gap, 20 units
     * at density 1.
     */
    private final float INDICATOR_WIDTH = INDICATOR_ITEM_LENGTH + INDICATOR_ITEM_PADDING;
    private final float INDICATOR_SIZE = 3 * DISPLAY_DENSITY;


    private final Paint painter;
    private int currentXCoordinate;

    CirclePagerIndicatorDecoration() {
        painter = new Paint();
        // Starts near the lowest int so the first draw never counts as moving right and highlights
        // the first visible item.
        currentXCoordinate = Integer.MIN_VALUE + 1;

        painter.setStyle(Paint.Style.FILL_AND_STROKE);
        painter.setAntiAlias(true);
        painter.setStrokeWidth(INDICATOR_SIZE);
        painter.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);

        // Centers the indicators in the view horizontally
        int itemCount = parent.getAdapter().getItemCount();
        int spacingBetweenItems = itemCount < 1 ? 0 : itemCount - 1;
        float totalLength = spacingBetweenItems * INDICATOR_ITEM_PADDING;
        float indicatorTotalWidth = totalLength + INDICATOR_ITEM_LENGTH * itemCount;
        // At density 1 with 3 items, the gaps are 2*4=8 and the total is 8+48=56, so a 200 px wide
        // list starts the dots at x=72.
        float indicatorStartX = (parent.getWidth() - indicatorTotalWidth) / 2.0F;

        // Places the indicators along the bottom of the view
        float indicatorPosY = parent.getHeight() - INDICATOR_HEIGHT / 2.0F;

        drawIndicatorOutlines(canvas, indicatorStartX, indicatorPosY, itemCount);

        int highlightedPosition = getHighlightedPosition(parent);

        if (highlightedPosition == -1) {
            return;
        }

        drawHighlightedIndicator(canvas, indicatorStartX, indicatorPosY, highlightedPosition);

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Reserves space under every item so the dots do not overlap its content.
        outRect.bottom = (int) INDICATOR_HEIGHT;
    }

    private void drawHighlightedIndicator(Canvas canvas, float indicatorStartX, float indicatorPosY, int highlightedPosition) {
        // Draw the filled in indicator
        painter.setColor(AccApplication.getContext().getResources().getColor(R.color.whats_new_circle_page_indicator_highlight_color));

        // The expression reduces to start + step*position + half a slot, which is the slot's
        // centre. With the numbers above, position 1 gives x=100.
        canvas.drawCircle(((indicatorStartX + INDICATOR_WIDTH * highlightedPosition) * 2.0f + INDICATOR_ITEM_LENGTH) / 2.0f, indicatorPosY, 3 * DISPLAY_DENSITY, painter);
    }

    private void drawIndicatorOutlines(Canvas canvas, float indicatorStartX, float indicatorPosY, int itemCount) {
        // Draws the default indicators
        painter.setColor(AccApplication.getContext().getResources().getColor(R.color.whats_new_circle_page_indicator_default_color));

        for (int i = 0; i < itemCount; i++) {
            // Each circle sits at the centre of its slot: 80, 100 and 120 for the example above.
            canvas.drawCircle((indicatorStartX * 2.0F + INDICATOR_ITEM_LENGTH) / 2.0F, indicatorPosY, 3 * DISPLAY_DENSITY, painter);
            indicatorStartX += INDICATOR_WIDTH;
        }
    }

    private int getHighlightedPosition(RecyclerView parent) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        View firstVisibleView = layoutManager.findViewByPosition(firstVisibleItemPosition);
        // No visible item, e.g. when the list is empty
        if (firstVisibleView == null) {
            return -1;
        }
        int xPos = firstVisibleView.getLeft();
        // A smaller left edge than last time means the content scrolled toward later pages, so the
        // last visible item is taken; otherwise the first visible item is taken.
        boolean isMovingRight = xPos < currentXCoordinate;
        int highlightedPosition = isMovingRight ? lastVisibleItemPosition : firstVisibleItemPosition;
        // Stored for comparison on the next draw.
        currentXCoordinate = xPos;
        return highlightedPosition;
    }
}
