package com.dortedex.lib.timeline;

/**
 * A stretch of the timeline whose recordings are fetched together.
 */
public class Timebox {
    public final long start;
    public final long end;
    private final boolean partial;
    private final float millisPerPixel;

    /**
     * @param partial true while the box reaches into the future and may get more recordings.
     */
    public Timebox(long start, long end, boolean partial, float millisPerPixel) {
        this.start = start;
        this.end = end;
        this.partial = partial;
        this.millisPerPixel = millisPerPixel;
    }

    public boolean isPartial() {
        return partial;
    }
}
