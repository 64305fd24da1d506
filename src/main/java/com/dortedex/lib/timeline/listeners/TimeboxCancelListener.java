/*
 * Single callback fired when a timebox is cancelled.
 */
package com.dortedex.lib.timeline.listeners;

public interface TimeboxCancelListener {
    void onTimeboxCancel();
}
