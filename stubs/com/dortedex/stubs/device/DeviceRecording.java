/*
 * Stand-in for a network camera / door station / recorder (a VAPIX device), written for this
 * project's tests and runs. Not the device maker's firmware.
 */
package com.dortedex.stubs.device;

import java.time.Instant;

/**
 * A recording on one of the device's disks, as record/list.cgi lists it: made by an action rule
 * (its event id is the rule's name, e.g. ACC_Motion) from one camera (numbered from 1). A null
 * stop time is a recording still going on.
 */
public final class DeviceRecording {
    public final String id;
    public final String diskId;
    public final String eventId;
    public final Instant start;
    public final Instant stop;
    public final int camera;
    public final int width;
    public final int height;
    public final String frameRate;

    public DeviceRecording(String id, String diskId, String eventId, Instant start, Instant stop, int camera,
                           int width, int height, String frameRate) {
        this.id = id;
        this.diskId = diskId;
        this.eventId = eventId;
        this.start = start;
        this.stop = stop;
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }

    /** Whether the recording overlaps the span (an ongoing one lasts until now). */
    boolean overlaps(Instant from, Instant to) {
        Instant end = stop == null ? Instant.now() : stop;
        return (to == null || start.isBefore(to)) && (from == null || end.isAfter(from));
    }

    @Override
    public String toString() {
        return "DeviceRecording{" + id + ", " + eventId + ", camera " + camera + ", " + start + " - " + stop + "}";
    }
}
