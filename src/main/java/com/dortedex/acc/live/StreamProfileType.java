/*
 * Lists the two stream profiles the app can request, each pairing a profile name with a frame rate
 * and a resolution: LOW is 640x360 at 5 fps and HIGH is 1920x1080 at 15 fps.
 */
package com.dortedex.acc.live;

import com.dortedex.lib.media.data.Resolution;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Stream profiles with their name, frame rate and resolution.
 */
public enum StreamProfileType {
    LOW("ACC_Low", 5, new Resolution(640, 360)),
    HIGH("ACC_High", 15, new Resolution(1920, 1080));

    /**
     * Built once from values() when the class loads, so getEntries returns the same list, in
     * declaration order, on every call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String streamProfileName;
    private final int fps;
    private final Resolution resolution;

    StreamProfileType(String streamProfileName, int fps, Resolution resolution) {
        this.streamProfileName = streamProfileName;
        this.fps = fps;
        this.resolution = resolution;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getStreamProfileName() {
        return streamProfileName;
    }

    public final int getFps() {
        return fps;
    }

    public final Resolution getResolution() {
        return resolution;
    }
}
