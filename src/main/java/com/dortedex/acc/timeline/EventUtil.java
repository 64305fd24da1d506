/*
 * Turns recordings listed by a camera into timeline EventDb records and post-processes them. The
 * prefix of a recording's event id sets its UI priority, and its framerate string becomes a whole
 * number. handleMultiStreamEvents finds motion events recorded alongside a low-quality or
 * continuous stream and trims each such pair in place to the same start and end.
 */
package com.dortedex.acc.timeline;

import com.dortedex.acc.data.Camera;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.timeline.EventDb;
import com.dortedex.lib.timeline.Timebox;
import com.dortedex.lib.timeline.TimeboxDb;
import com.dortedex.lib.timeline.UiEventType;
import com.dortedex.lib.vapix3.timebox.xml.recording.list1.Recording;

import java.util.ArrayList;
import java.util.List;

public class EventUtil {

    private static final String ACC_MOTION = "ACC_Motion";
    private static final String ACC_CONTINUOUS = "ACC_Continuous";
    private static final String ACC_LOW = "ACC_Low";

    /**
     * Start and end must each differ by strictly less than this 10 s for two events to be paired.
     */
    private static final long EVENT_COUNTER_PART_THRESHOLD_MILLIS = 10 * 1000L;

    /**
     * The prefixes are disjoint, so the check order does not matter; null and unknown ids, e.g.
     * "Other_1", fall back to PRIO_1.
     */
    public static UiEventType eventIdtoUiEventType(String eventId) {

        if (eventId == null) {
            return UiEventType.PRIO_1;
        }

        if (eventId.startsWith(ACC_LOW)) {
            return UiEventType.PRIO_4;
        }

        if (eventId.startsWith(ACC_CONTINUOUS)) {
            return UiEventType.PRIO_3;
        }

        if (eventId.startsWith(ACC_MOTION)) {
            return UiEventType.PRIO_2;
        }

        return UiEventType.PRIO_1;

    }

    public static EventDb createEventDb(TimeboxDb timeboxDb, Recording recording) {
        return new EventDb(timeboxDb, recording.getRecordingId(), recording.getStartTime(),
                recording.getStopTime(), recording.getStartTime(), recording.getStopTime(),
                eventIdtoUiEventType(recording.getEventId()),
                recording.getVideo().getWidth(),
                recording.getVideo().getHeight(),
                framerateToInt(recording.getVideo().getFramerate()));
    }

    /**
     * "25" gives 25 and "30000:1001" gives 29 by integer division; a non-number throws
     * NumberFormatException and a zero denominator throws ArithmeticException.
     */
    private static int framerateToInt(String framerateFromServer) {
        if (framerateFromServer.contains(":")) {
            String[] frameRateString = framerateFromServer.split(":");
            return Integer.parseInt(frameRateString[0]) / Integer.parseInt(frameRateString[1]);
        } else {
            return Integer.parseInt(framerateFromServer);
        }
    }

    public static TimeboxDb createTimeboxDb(Timebox timebox, Camera camera) {
        return new TimeboxDb(timebox, camera.getSerialNumber(), camera.getVideoSource());
    }

    public static void handleMultiStreamEvents(List<EventDb> events) {
        // Motion events are PRIO_2; low (PRIO_4) and continuous (PRIO_3) events are both candidate
        // partners.
        List<EventDb> motionEvents = filterListOnUiEventType(events, UiEventType.PRIO_2);
        AxisLog.v("Motion events:" + motionEvents.size());
        List<EventDb> lowEvents = filterListOnUiEventType(events, UiEventType.PRIO_4);
        // filterListOnUiEventType returns a new list, so this append leaves the caller's list
        // untouched.
        lowEvents.addAll(filterListOnUiEventType(events, UiEventType.PRIO_3));
        AxisLog.v("Low and continuous events:" + lowEvents.size());

        List<EventDb> counterparts = new ArrayList<>();
        for (EventDb motion : motionEvents) {
            // All counterparts for this motion event are collected before any is trimmed, so every
            // match is judged on its times from before this round.
            counterparts.clear();
            for (EventDb low : lowEvents) {
                /* Instead of sorting on start or end time we just find the
                suitable low pair for each motion recording. */
                if (isCounterpart(low, motion)) {
                    counterparts.add(low);
                    AxisLog.v("Counterpart found: motion: " + motion + ", low: " + low);
                }
            }

            if (counterparts.size() > 1) {
                AxisLog.w("More than one counterpart found.");
            }

            // With several counterparts the motion event is trimmed once per partner and ends on
            // the overlap of all of them.
            for (EventDb counterpart : counterparts) {
                trimMultiStreamRecording(motion, counterpart);
            }
        }
    }

    /**
     * Both events end on their overlap, the later start and the earlier end; motion 100000–160000
     * ms and low 95000–163000 ms both become 100000–160000.
     */
    private static void trimMultiStreamRecording(EventDb motion, EventDb low) {
        // Trim recording counterparts to get exact same start and end time for them.
        if (low.getStartTimeMillis() < motion.getStartTimeMillis()) {
            low.setStartTimeMillis(motion.getStartTimeMillis());
        } else {
            motion.setStartTimeMillis(low.getStartTimeMillis());
        }
        if (motion.getEndTimeMillis() < low.getEndTimeMillis()) {
            low.setEndTimeMillis(motion.getEndTimeMillis());
        } else {
            motion.setEndTimeMillis(low.getEndTimeMillis());
        }
    }

    /**
     * The test is symmetric, so the argument order does not change the result; starts 100000 and
     * 95000 pass with a 5000 ms gap, while a 10000 ms gap fails because both bounds are strict.
     */
    private static boolean isCounterpart(EventDb event1, EventDb other) {
        // Check if other start and end time are close enough to be considered a
        // multi stream recording counterpart to event1.
        return otherStartWithinMillis(other, event1, EVENT_COUNTER_PART_THRESHOLD_MILLIS)
                && otherEndWithinMillis(other, event1, EVENT_COUNTER_PART_THRESHOLD_MILLIS);
    }

    private static boolean otherStartWithinMillis(EventDb event1, EventDb other, long millis) {
        // E1-x < other < E1+x
        return event1.getStartTimeMillis() - millis < other.getStartTimeMillis()
                && other.getStartTimeMillis() < event1.getStartTimeMillis() + millis;
    }

    private static boolean otherEndWithinMillis(EventDb event1, EventDb other, long millis) {
        // E1-x < other < E1+x
        return event1.getEndTimeMillis() - millis < other.getEndTimeMillis()
                && other.getEndTimeMillis() < event1.getEndTimeMillis() + millis;
    }

    /**
     * Compares enum identity and keeps input order; an empty input gives an empty list.
     */
    public static List<EventDb> filterListOnUiEventType(List<EventDb> events, UiEventType eventType) {
        List<EventDb> filteredEvents = new ArrayList<>();
        for (EventDb event : events) {
            if (eventType == event.getUiEventType()) {
                filteredEvents.add(event);
            }
        }
        return filteredEvents;
    }
}
