package com.dortedex.lib.streaming;

/**
 * Defaults for stream requests.
 */
public final class StreamingHelper {
    /**
     * {width, height} used when a stream's resolution is unknown.
     */
    public static final int[] DEFAULT_RESOLUTION = {1280, 720};

    private static final long MIN_RENDER_TIMEOUT_MILLIS = 10000;
    private static final int FRAMES_BEFORE_TIMEOUT = 50;

    private StreamingHelper() {
    }

    /**
     * How long a playing stream may go without a frame: 50 frame intervals, at least 10 s.
     */
    public static long calculateRenderingTimeoutInMillis(int fps) {
        return Math.max(MIN_RENDER_TIMEOUT_MILLIS, FRAMES_BEFORE_TIMEOUT * 1000L / Math.max(fps, 1));
    }
}
