package com.dortedex.lib.timeline.listeners;

public interface TimelineUserInteractionListener {
    /**
     * A tap on the timeline, with the times at the left and right edges of the tapped pixel.
     */
    void onTimelineClick(long startTime, long endTime);

    /**
     * Negative when scrolled back in time, positive when forward.
     */
    void onTimelineScrolled(int direction);

    void onTimelineZoomed();

    void onUserInteractionStarted();

    void onTimelineStopped();
}
