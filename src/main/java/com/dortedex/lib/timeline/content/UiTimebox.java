package com.dortedex.lib.timeline.content;

/**
 * A timebox as the timeline shows it: its span in milliseconds.
 */
public class UiTimebox {
    public final long start;
    public final long end;

    public UiTimebox(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
