/*
 * Holds an id, a name, the raw resolution text, a frame rate, a codec and an optional parsed
 * Resolution. Width and height fall back to 0 when there is no Resolution. Equality compares every
 * field and allows nulls. The hash uses only the name, which stays consistent with equals because
 * equal profiles have equal names.
 */
package com.dortedex.lib.media.data;

/**
 * A stream profile as a device reports it: its name and the stream parameters it holds.
 */
public class StreamProfile {
    private final int id;
    private final String name;
    private final String resolutionString;
    private final int framerate;
    private final String videoCodec;
    private final Resolution resolution;

    public StreamProfile(int id, String name, String resolutionString, int framerate, String videoCodec,
                         Resolution resolution) {
        this.id = id;
        this.name = name;
        this.resolutionString = resolutionString;
        this.framerate = framerate;
        this.videoCodec = videoCodec;
        this.resolution = resolution;
    }

    public String getName() {
        return name;
    }

    public String getResolutionString() {
        return resolutionString;
    }

    public int getFramerate() {
        return framerate;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    public int getResolutionWidth() {
        // A null Resolution reads as 0 here instead of failing, as does a Resolution whose width
        // is 0.
        return resolution == null ? 0 : resolution.getWidth();
    }

    public int getResolutionHeight() {
        return resolution == null ? 0 : resolution.getHeight();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StreamProfile)) {
            return false;
        }
        StreamProfile other = (StreamProfile) o;
        return id == other.id && framerate == other.framerate && equal(name, other.name)
                && equal(resolutionString, other.resolutionString) && equal(videoCodec, other.videoCodec)
                && equal(resolution, other.resolution);
    }

    /**
     * Null-safe comparison: two nulls are equal, but a null and a value are not.
     */
    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Uses the name only, so profiles that differ in other fields share a hash, and a null
        // name hashes to 0.
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        // Leaves out the id and the parsed Resolution; the resolution shown is the raw text.
        return "StreamProfile{name=" + name + ", resolution=" + resolutionString + ", fps=" + framerate
                + ", videoCodec=" + videoCodec + "}";
    }
}
