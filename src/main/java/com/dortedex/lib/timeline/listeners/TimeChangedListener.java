/*
 * Callbacks for timeline time changes, reaching the end, and animation stopping.
 */
package com.dortedex.lib.timeline.listeners;

public interface TimeChangedListener {
    void onEndTimeReached();

    void onTimeChanged(long time);

    void onTimelineAnimationStopped();
}
