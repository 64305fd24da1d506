package com.dortedex.lib.vapix3.image;

import com.dortedex.lib.media.data.Resolution;

/**
 * How a snapshot is asked for: the device's default resolution, or a given one.
 */
public class SnapshotOptions {
    private final Resolution resolution;

    public SnapshotOptions() {
        this(null);
    }

    public SnapshotOptions(Resolution resolution) {
        this.resolution = resolution;
    }

    public Resolution getResolution() {
        return resolution;
    }
}
