package com.dortedex.lib.vapix3.timebox.xml.recording.list1;

/**
 * One recording on a device's disk, with its start and stop times in epoch milliseconds, the id
 * of the event (action rule) that made it and its video, which may be null.
 */
public class Recording {
    private final String recordingId;
    private final String diskId;
    private final String eventId;
    private final long startTime;
    private final long stopTime;
    private final Video video;

    public Recording(String recordingId, String diskId, String eventId, long startTime, long stopTime, Video video) {
        this.recordingId = recordingId;
        this.diskId = diskId;
        this.eventId = eventId;
        this.startTime = startTime;
        this.stopTime = stopTime;
        this.video = video;
    }

    public String getRecordingId() {
        return recordingId;
    }

    public String getDiskId() {
        return diskId;
    }

    public String getEventId() {
        return eventId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getStopTime() {
        return stopTime;
    }

    public Video getVideo() {
        return video;
    }

    @Override
    public String toString() {
        return "Recording{" + recordingId + ", disk=" + diskId + ", event=" + eventId + ", " + startTime + "-"
                + stopTime + "}";
    }
}
