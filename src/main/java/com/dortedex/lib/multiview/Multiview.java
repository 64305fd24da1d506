/*
 * Shows a sideways-scrolling grid of StreamView cells and switches their streams on and off.
 * updateStreams records a streaming flag and starts or stops each child attached now;
 * MultiviewAdapter reads that flag through isStreaming to start cells bound or attached later.
 * Configuration changes pass the new orientation to a MultiviewLayoutManager so its grid follows.
 * onDelegatedKey turns D-pad left and right into page jumps aligned to a column. An optional snap
 * helper stops scrolling with the nearest column at the start edge.
 */
package com.dortedex.lib.multiview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.lib.multiview.stream.StreamView;

/**
 * A grid of stream cells (MultiviewAdapter, MultiviewLayoutManager). The cells shown stream while
 * updateStreams(true) is in force.
 */
public class Multiview extends RecyclerView {
    public enum GravitySnap {
        /** Scrolling sideways stops with a column at the start. */
        HORIZONTALLY
    }

    private boolean streaming;

    public Multiview(Context context) {
        super(context);
    }

    public Multiview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Multiview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The argument does not affect the result; each call attaches a new StartSnapHelper to this
     * view.
     */
    public void activateGravitySnapHelper(GravitySnap gravitySnap) {
        new StartSnapHelper().attachToRecyclerView(this);
    }

    /** Starts or stops the streams of the cells shown; cells shown later follow. */
    public void updateStreams(boolean on) {
        // The flag is kept so cells attached after this call also follow it through
        // MultiviewAdapter.isStreaming.
        streaming = on;
        for (int i = 0; i < getChildCount(); i++) {
            // Each child is cast to StreamView, so the adapter must create only StreamView cells.
            StreamView cell = (StreamView) getChildAt(i);
            if (on) {
                cell.start();
            } else {
                cell.stop();
            }
        }
    }

    boolean isStreaming() {
        return streaming;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getLayoutManager() instanceof MultiviewLayoutManager) {
            ((MultiviewLayoutManager) getLayoutManager()).applyOrientation(newConfig.orientation);
        }
    }

    /**
     * D-pad left and right scroll a screen of cells.
     *
     * @return whether the key was used
     */
    public boolean onDelegatedKey(int keyCode, KeyEvent event) {
        // Other keys, or a view without a MultiviewLayoutManager or an adapter, return false so
        // the caller can handle the key.
        if ((keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT)
                || !(getLayoutManager() instanceof MultiviewLayoutManager) || getAdapter() == null) {
            return false;
        }
        // Only key-down scrolls, but key-up of left or right also returns true and is consumed.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            MultiviewLayoutManager layoutManager = (MultiviewLayoutManager) getLayoutManager();
            int page = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? layoutManager.getPageSize() : -layoutManager.getPageSize();
            // Example: 2 columns by 3 rows is a page of 6; first visible 4 plus 6 is 10, clamped
            // to 8 for nine items, then 8 - 8 % 3 = 6, the top item of its column, is scrolled to
            // offset 0.
            int target = Math.max(0, Math.min(layoutManager.findFirstVisibleItemPosition() + page,
                    getAdapter().getItemCount() - 1));
            layoutManager.scrollToPositionWithOffset(target - target % layoutManager.getSpanCount(), 0);
        }
        return true;
    }

    /** Snaps the column nearest the start to the start. */
    private static final class StartSnapHelper extends LinearSnapHelper {
        @Override
        public int[] calculateDistanceToFinalSnap(LayoutManager layoutManager, View targetView) {
            // Only a horizontal distance is returned: the target's decorated start edge moves onto
            // the start padding, and the vertical part is always 0.
            OrientationHelper helper = OrientationHelper.createHorizontalHelper(layoutManager);
            return new int[]{helper.getDecoratedStart(targetView) - helper.getStartAfterPadding(), 0};
        }

        @Override
        public View findSnapView(LayoutManager layoutManager) {
            OrientationHelper helper = OrientationHelper.createHorizontalHelper(layoutManager);
            View closest = null;
            int closestDistance = Integer.MAX_VALUE;
            // Picks the attached child whose start edge is nearest the start padding; a tie keeps
            // the earlier child, and no children give null.
            for (int i = 0; i < layoutManager.getChildCount(); i++) {
                View child = layoutManager.getChildAt(i);
                int distance = Math.abs(helper.getDecoratedStart(child) - helper.getStartAfterPadding());
                if (distance < closestDistance) {
                    closestDistance = distance;
                    closest = child;
                }
            }
            return closest;
        }
    }
}
