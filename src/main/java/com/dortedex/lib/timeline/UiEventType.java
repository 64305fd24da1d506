package com.dortedex.lib.timeline;

/**
 * Kinds of events on the timeline, highest priority first. The declaration order is used to
 * compare events.
 */
public enum UiEventType {
    PRIO_1,
    PRIO_2,
    PRIO_3,
    PRIO_4
}
