package com.dortedex.lib.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * Which stored event plays, which one a jump reaches and which ones an export takes, for one
 * camera video source.
 */
@RunWith(RobolectricTestRunner.class)
public class EventSelectionTest {
    private static final String SERIAL = "ACCC8E000001";
    private static final long HOUR = 3_600_000L;
    private static final long BOX = TimelineView.TIMEBOX_LENGTH_MILLIS;
    private static final Comparator<EventDb> HIGH_FIRST = (lhs, rhs) -> lhs.getUiEventType().compareTo(rhs.getUiEventType());

    private final long base = (System.currentTimeMillis() - 5 * BOX) / BOX * BOX;
    private TimelineView timeline;
    private TimeboxDb first;
    private TimeboxDb second;

    @Before
    public void setUp() {
        timeline = new TimelineView(RuntimeEnvironment.getApplication());
        first = box(base);
        second = box(base + BOX);
        // A continuous recording with a motion recording in it, a second motion recording two
        // hours later, and a recording that runs from the first box into the second.
        EventDb.save(Arrays.asList(
                event(first, "continuous", base + HOUR, base + 3 * HOUR, UiEventType.PRIO_3),
                event(first, "motion1", base + 2 * HOUR, base + 2 * HOUR + 120_000, UiEventType.PRIO_2),
                event(first, "motion2", base + 4 * HOUR, base + 4 * HOUR + 120_000, UiEventType.PRIO_2),
                event(first, "across", base + BOX - 60_000, base + BOX + 60_000, UiEventType.PRIO_2)));
        EventDb.save(Arrays.asList(event(second, "across", base + BOX - 60_000, base + BOX + 60_000, UiEventType.PRIO_2)));
    }

    @Test
    public void theBestEventAtTheCentrePlaysElseTheNextOne() throws Exception {
        timeline.setCenterTime(base + 2 * HOUR + 60_000);
        assertEquals("motion1", findNext(HIGH_FIRST).getId());
        assertEquals("continuous", findNext(HIGH_FIRST.reversed()).getId());

        timeline.setCenterTime(base + 3 * HOUR + 60_000);
        assertEquals("motion2", findNext(HIGH_FIRST).getId());

        timeline.setCenterTime(base + 5 * HOUR + 60_000);
        assertEquals("across", findNext(HIGH_FIRST).getId());
    }

    @Test
    public void ticksFallOnWholeLocalHoursInAHalfHourTimeZone() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            timeline.layout(0, 0, 1000, 100);
            List<String> labels = new ArrayList<>();
            timeline.draw(new Canvas() {
                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    labels.add(text);
                }
            });
            assertFalse(labels.isEmpty());
            for (String label : labels) {
                assertTrue(label, label.endsWith(":00"));
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void jumpsSkipFilteredTypesAndGoByTheCurrentEventsStart() throws Exception {
        EventProvider provider = provider(new HashSet<>(Arrays.asList(UiEventType.PRIO_3, UiEventType.PRIO_4)));
        timeline.setCenterTime(base + 30 * 60_000);
        // As the video screen does, the timeline goes to each event reached.
        provider.addEventProviderListener(new Listener() {
            @Override
            public void onCurrentEventChanged(EventDb event) {
                timeline.setCenterTime(event.getStartTimeMillis());
            }
        });

        provider.jumpToNextEvent();
        await(() -> current(provider, "motion1"));
        provider.jumpToNextEvent();
        await(() -> current(provider, "motion2"));
        provider.jumpToPreviousEvent();
        await(() -> current(provider, "motion1"));
        assertTrue(provider.forwardJumpEventExists());
        assertFalse(provider.backwardJumpEventExists());
    }

    @Test
    public void exportTakesEachRecordingInTheSpanOnceOverItsWholeLength() throws Exception {
        EventProvider provider = provider(null);
        timeline.setCenterTime(base + BOX + 30_000);
        timeline.enablePunchInOutMode();

        provider.findEventsToExportAsync();
        await(() -> provider.getExportEvents().iterator().hasNext());
        List<EventDb> exported = new ArrayList<>();
        provider.getExportEvents().forEach(exported::add);
        assertEquals(1, exported.size());
        assertEquals("across", exported.get(0).getId());
        assertEquals(base + BOX - 60_000, exported.get(0).getStartTimeMillis());
        assertEquals(base + BOX + 60_000, exported.get(0).getEndTimeMillis());
    }

    @Test
    public void deletedTimeboxesTakeTheirEventsAlong() {
        TimeboxDb.deleteAll(base + 2 * BOX, SERIAL, 0);
        assertEquals(4, EventDb.getAll(first).size());
        assertTrue(EventDb.getAll(second).isEmpty());
        assertNull(TimeboxDb.get(base + BOX + 1, SERIAL, 0));
    }

    private EventProvider provider(HashSet<UiEventType> jumpFilter) {
        return new EventProvider(SERIAL, 0, timeline, HIGH_FIRST, null, null, null, jumpFilter);
    }

    private EventDb findNext(Comparator<EventDb> comparator) throws InterruptedException {
        EventProvider provider = new EventProvider(SERIAL, 0, timeline, comparator, null, null, null, null);
        EventDb[] found = new EventDb[1];
        provider.addEventProviderListener(new Listener() {
            @Override
            public void onCurrentEventChanged(EventDb event) {
                found[0] = event;
            }
        });
        provider.findNextEventAsync();
        await(() -> found[0] != null);
        provider.cleanup();
        return found[0];
    }

    private abstract static class Listener implements EventProvider.EventProviderListener {
        @Override
        public void onScrubEventChanged(EventDb event) {
        }

        @Override
        public void onJumpPlaylistUpdated() {
        }

        @Override
        public void onJumpPlaylistLoadingChanged() {
        }

        @Override
        public void onEventsToExportUpdated() {
        }
    }

    private static boolean current(EventProvider provider, String id) {
        EventDb current = provider.getCurrentEvent();
        return current != null && current.getId().equals(id);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) {
            fail("Timed out");
        }
    }

    private static TimeboxDb box(long start) {
        TimeboxDb timebox = new TimeboxDb(new Timebox(start, start + BOX, false, 1000f), SERIAL, 0);
        timebox.save();
        return timebox;
    }

    private static EventDb event(TimeboxDb timebox, String id, long start, long end, UiEventType type) {
        return new EventDb(timebox, id, start, end, start, end, type, 1920, 1080, 15);
    }
}
