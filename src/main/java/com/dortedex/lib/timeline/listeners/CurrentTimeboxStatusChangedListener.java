package com.dortedex.lib.timeline.listeners;

import com.dortedex.lib.timeline.TimeboxStatus;

/**
 * The status of the timebox under the timeline's centre changed.
 */
public interface CurrentTimeboxStatusChangedListener {
    void onCurrentTimeboxStatusChanged(TimeboxStatus timeboxStatus);
}
