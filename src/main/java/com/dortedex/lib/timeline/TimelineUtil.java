package com.dortedex.lib.timeline;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The event searches of the timeline, over the stored events of one camera video source.
 */
final class TimelineUtil {
    private static final String SOURCE = " AND serial_number = ? AND video_source = ?";

    private TimelineUtil() {
    }

    /**
     * The events going on at the time, best first.
     */
    static List<EventDb> getCurrentEvents(long timeMillis, String serialNumber, int videoSource,
                                          Comparator<EventDb> comparator) {
        List<EventDb> events = EventDb.query("start_time <= ? AND end_time > ?" + SOURCE,
                args(timeMillis, timeMillis, serialNumber, videoSource), "start_time ASC");
        Collections.sort(events, comparator);
        return events;
    }

    /**
     * The events starting within the span: earliest first when ordered by start time, else latest
     * first; events starting together are ordered best first.
     */
    static List<EventDb> getNextEventsInSpan(long startTimeMillis, long endTimeMillis, final boolean orderByStartTime,
                                             String serialNumber, int videoSource, final Comparator<EventDb> comparator) {
        List<EventDb> events = EventDb.query("start_time >= ? AND start_time <= ?" + SOURCE,
                args(startTimeMillis, endTimeMillis, serialNumber, videoSource), null);
        Collections.sort(events, new Comparator<EventDb>() {
            @Override
            public int compare(EventDb lhs, EventDb rhs) {
                int byStart = Long.compare(lhs.getStartTimeMillis(), rhs.getStartTimeMillis());
                return byStart != 0 ? (orderByStartTime ? byStart : -byStart) : comparator.compare(lhs, rhs);
            }
        });
        return events;
    }

    /**
     * The earliest event starting within the span, or null.
     */
    static EventDb findFirstEventWithStartTimeInSpan(long startTimeMillis, long endTimeMillis,
                                                     String serialNumber, int videoSource) {
        List<EventDb> events = EventDb.query("start_time >= ? AND start_time <= ?" + SOURCE,
                args(startTimeMillis, endTimeMillis, serialNumber, videoSource), "start_time ASC LIMIT 1");
        return events.isEmpty() ? null : events.get(0);
    }

    /**
     * The best of the events overlapping the span, or null.
     */
    static EventDb getBestEventMatchInSpan(long startTimeMillis, long endTimeMillis, String serialNumber,
                                           int videoSource, Comparator<EventDb> comparator) {
        List<EventDb> events = EventDb.getAllEventsBetween(startTimeMillis, endTimeMillis, serialNumber, videoSource);
        return events.isEmpty() ? null : Collections.min(events, comparator);
    }

    private static String[] args(long first, long second, String serialNumber, int videoSource) {
        return new String[]{Long.toString(first), Long.toString(second), serialNumber, Integer.toString(videoSource)};
    }
}
