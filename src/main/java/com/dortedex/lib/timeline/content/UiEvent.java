/*
 * Immutable record of an event's start and end times and its UiEventType, whose declaration order
 * gives its priority.
 */
package com.dortedex.lib.timeline.content;

import com.dortedex.lib.timeline.UiEventType;

/**
 * An event as the timeline draws it.
 */
public class UiEvent {
    public final long start;
    public final long end;
    public final UiEventType type;

    public UiEvent(long start, long end, UiEventType type) {
        this.start = start;
        this.end = end;
        this.type = type;
    }
}
