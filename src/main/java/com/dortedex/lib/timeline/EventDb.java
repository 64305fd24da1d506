/*
 * Stores one recording per timebox through the ContentResolver of ContextInfo's context, which
 * setContext must have set first. save updates the row matched by recording id and timebox id, and
 * inserts only when no row matched. query turns rows back into events, looking up each timebox
 * once per call so that events of one box share it. The trimmed start and end can change after
 * loading, while the id and the original span decide equality.
 */
package com.dortedex.lib.timeline;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.log.LogFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A recording of one camera video source as the timeline keeps it, stored with its timebox. The
 * id is the device's recording id; a recording that spans timeboxes is stored once per box. The
 * start and end may be trimmed to a counterpart recording; the original times are the
 * recording's own.
 */
public class EventDb {
    /**
     * The upsert key; the order of the arguments must match the two placeholders.
     */
    private static final String SELECT_RECORDING_IN_BOX = "recording_id = ? AND timebox_id = ?";

    private final String id;
    private final TimeboxDb timeboxDb;
    private final UiEventType uiEventType;
    private final String metadata;
    private final int width;
    private final int height;
    private final int frameRate;
    /**
     * Trimmed times, mutable and used for length and ordering.
     */
    private long startTimeMillis;
    private long endTimeMillis;
    private long originalStartTimeMillis;
    /**
     * The only time that is fixed after construction.
     */
    private final long originalEndTimeMillis;

    public EventDb(TimeboxDb timeboxDb, String id, long startTimeMillis, long endTimeMillis,
                   long originalStartTimeMillis, long originalEndTimeMillis, UiEventType uiEventType,
                   int width, int height, int frameRate) {
        // This constructor takes the trimmed times before the original ones, the other the
        // reverse, and it stores no metadata.
        this(id, originalStartTimeMillis, originalEndTimeMillis, startTimeMillis, endTimeMillis, uiEventType,
                timeboxDb, null, width, height, frameRate);
    }

    public EventDb(String id, long originalStartTimeMillis, long originalEndTimeMillis, long startTimeMillis,
                   long endTimeMillis, UiEventType uiEventType, TimeboxDb timeboxDb, String metadata,
                   int width, int height, int frameRate) {
        this.id = id;
        this.originalStartTimeMillis = originalStartTimeMillis;
        this.originalEndTimeMillis = originalEndTimeMillis;
        this.startTimeMillis = startTimeMillis;
        this.endTimeMillis = endTimeMillis;
        this.uiEventType = uiEventType;
        this.timeboxDb = timeboxDb;
        this.metadata = metadata;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }

    /** The device's recording id. */
    public String getId() {
        return id;
    }

    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    public void setStartTimeMillis(long startTimeMillis) {
        this.startTimeMillis = startTimeMillis;
    }

    public long getEndTimeMillis() {
        return endTimeMillis;
    }

    public void setEndTimeMillis(long endTimeMillis) {
        this.endTimeMillis = endTimeMillis;
    }

    public long getOriginalStartTimeMillis() {
        return originalStartTimeMillis;
    }

    public void setOriginalStartTimeMillis(long originalStartTimeMillis) {
        this.originalStartTimeMillis = originalStartTimeMillis;
    }

    public long getOriginalEndTimeMillis() {
        return originalEndTimeMillis;
    }

    public long getLengthMillis() {
        // Trimmed length, e.g. start 1000 and end 61000 give 60000.
        return endTimeMillis - startTimeMillis;
    }

    /**
     * A recording listed for a timebox may start before the box; the list then need not give its
     * real start, which a fetch of the recording by id does.
     */
    public boolean isStartTimeTruncated() {
        // Box starting at 10:00 and original start 09:58 or exactly 10:00 both count, since the
        // test is <=; without a timebox it is false.
        return timeboxDb != null && originalStartTimeMillis <= timeboxDb.getStartTimeMillis();
    }

    public UiEventType getUiEventType() {
        return uiEventType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public TimeboxDb getTimeboxDb() {
        return timeboxDb;
    }

    public String getMetadata() {
        return metadata;
    }

    /**
     * Stores the event in its timebox (saved before), replacing what the box held for the same
     * recording.
     */
    public boolean save() {
        ContentValues values = new ContentValues();
        values.put("recording_id", id);
        // The timebox must be non-null and already saved, since its id keys the row.
        values.put("timebox_id", timeboxDb.getId());
        values.put("serial_number", timeboxDb.getSerialNumber());
        values.put("video_source", timeboxDb.getVideoSource());
        values.put("start_time", startTimeMillis);
        values.put("end_time", endTimeMillis);
        values.put("original_start_time", originalStartTimeMillis);
        values.put("original_end_time", originalEndTimeMillis);
        values.put("ui_event_type", uiEventType.name());
        values.put("width", width);
        values.put("height", height);
        values.put("frame_rate", frameRate);
        values.put("metadata", metadata);
        ContentResolver resolver = resolver();
        String[] key = {id, Integer.toString(timeboxDb.getId())};
        // Update first; a count above 0 means the stored row was replaced and nothing is inserted.
        if (resolver.update(TimelineContract.EVENT.getContentUri(), values, SELECT_RECORDING_IN_BOX, key) > 0) {
            return true;
        }
        // false comes only from a failed insert.
        if (resolver.insert(TimelineContract.EVENT.getContentUri(), values) == null) {
            AxisLog.e("Failed to insert event to content provider: " + this);
            return false;
        }
        return true;
    }

    /**
     * The result of each save is ignored.
     */
    public static void save(List<EventDb> events) {
        for (EventDb event : events) {
            event.save();
        }
    }

    public static List<EventDb> getAll(TimeboxDb timeboxDb) {
        return query("timebox_id = ?", new String[]{Integer.toString(timeboxDb.getId())}, "start_time ASC");
    }

    /**
     * The events of the camera video source that overlap the span.
     */
    public static List<EventDb> getAllEventsBetween(long startTimeMillis, long endTimeMillis,
                                                    String serialNumber, int videoSource) {
        // Strict bounds, so touching spans are left out: for a span of 100 to 200, an event from
        // 50 to 100 is excluded and one from 150 to 250 is included.
        return query("start_time < ? AND end_time > ? AND serial_number = ? AND video_source = ?",
                new String[]{Long.toString(endTimeMillis), Long.toString(startTimeMillis), serialNumber,
                        Integer.toString(videoSource)}, "start_time ASC");
    }

    static List<EventDb> query(String selection, String[] selectionArgs, String sortOrder) {
        List<EventDb> events = new ArrayList<>();
        Map<Integer, TimeboxDb> timeboxes = new HashMap<>();
        Cursor c = resolver().query(TimelineContract.EVENT.getContentUri(), null, selection, selectionArgs, sortOrder);
        // A null cursor gives an empty list instead of an error.
        if (c == null) {
            return events;
        }
        try {
            while (c.moveToNext()) {
                int timeboxId = c.getInt(c.getColumnIndexOrThrow("timebox_id"));
                // One lookup per distinct timebox id, so every event of a box holds the same
                // TimeboxDb instance.
                if (!timeboxes.containsKey(timeboxId)) {
                    timeboxes.put(timeboxId, TimeboxDb.get(timeboxId));
                }
                events.add(new EventDb(c.getString(c.getColumnIndexOrThrow("recording_id")),
                        c.getLong(c.getColumnIndexOrThrow("original_start_time")),
                        c.getLong(c.getColumnIndexOrThrow("original_end_time")),
                        c.getLong(c.getColumnIndexOrThrow("start_time")),
                        c.getLong(c.getColumnIndexOrThrow("end_time")),
                        UiEventType.valueOf(c.getString(c.getColumnIndexOrThrow("ui_event_type"))),
                        timeboxes.get(timeboxId),
                        c.getString(c.getColumnIndexOrThrow("metadata")),
                        c.getInt(c.getColumnIndexOrThrow("width")),
                        c.getInt(c.getColumnIndexOrThrow("height")),
                        c.getInt(c.getColumnIndexOrThrow("frame_rate"))));
            }
        } finally {
            // Closed even when a row throws, e.g. getColumnIndexOrThrow on a missing column.
            c.close();
        }
        return events;
    }

    private static ContentResolver resolver() {
        // Calls into ContextInfo's context, so that context must be set before any save or query.
        return ContextInfo.getContext().getContentResolver();
    }

    /**
     * Same recording with the same original span.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EventDb)) {
            return false;
        }
        EventDb other = (EventDb) obj;
        // Ignores the timebox and the trimmed times, so one recording stored in two boxes with the
        // same original span compares equal.
        return id.equals(other.id) && originalStartTimeMillis == other.originalStartTimeMillis
                && originalEndTimeMillis == other.originalEndTimeMillis;
    }

    @Override
    public int hashCode() {
        // Hashes the id alone, which equal objects always share.
        return id.hashCode();
    }

    @Override
    public String toString() {
        // Shows the trimmed times, not the original ones.
        return "EventDb [id=" + id + ", " + uiEventType + ", start=" + LogFormat.millisToString(startTimeMillis)
                + ", end=" + LogFormat.millisToString(endTimeMillis) + "]";
    }
}
