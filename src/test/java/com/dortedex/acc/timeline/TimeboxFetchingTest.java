package com.dortedex.acc.timeline;

import static com.dortedex.acc.video.VideoJobs.PASSWORD;
import static com.dortedex.acc.video.VideoJobs.waitFor;
import static org.junit.Assert.assertEquals;

import com.dortedex.acc.data.Camera;
import com.dortedex.acc.video.VideoJobs;
import com.dortedex.lib.timeline.EventDb;
import com.dortedex.lib.timeline.FetchTimeboxTask;
import com.dortedex.lib.timeline.Timebox;
import com.dortedex.lib.timeline.TimeboxDb;
import com.dortedex.lib.timeline.TimeboxStatus;
import com.dortedex.lib.timeline.UiEventType;
import com.dortedex.lib.vapix3.timebox.TimeboxClient;
import com.dortedex.stubs.device.DeviceStandIn;
import com.dortedex.stubs.device.HttpResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * How a timebox gets its events: the camera's recordings that can be played, paired motion and
 * low-resolution recordings trimmed alike, stored, and read from the store the next time.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeboxFetchingTest {
    /**
     * Six hours in milliseconds, 21,600,000; timeboxes start on multiples of it.
     */
    private static final long HOURS_6 = 6 * 3_600_000L;
    /**
     * Four timeboxes back, floored to a six-hour boundary, so it is a past timebox; e.g. now − 24
     * h = 100,000,000 ms gives 4 × 21,600,000 = 86,400,000. Every recording offset below, at most
     * 9,100,000 ms, falls inside it.
     */
    private final long start = (System.currentTimeMillis() - 4 * HOURS_6) / HOURS_6 * HOURS_6;
    /**
     * Assigned by each test and stopped in tearDown.
     */
    private DeviceStandIn device;

    @After
    public void tearDown() {
        device.stop();
    }

    @Test
    public void keepsPlayableRecordingsOfThisCameraAndTrimsCounterpartsAlike() throws Exception {
        device = VideoJobs.startCamera();
        Camera camera = VideoJobs.camera(device);
        String serial = camera.getSerialNumber();
        // Six recordings, of which four are expected to be stored. Motion and low overlap;
        // continuous is H.265 and wider than both; the other three differ by a still-image
        // mimetype, a storage id naming another serial, and a storage id built from this camera's
        // serial.
        device.addCgi("/axis-cgi/record/list.cgi", true, request -> HttpResponse.xml("<?xml version=\"1.0\"?><root><recordings>"
                + recording("motion", "SD_DISK", "ACC_Motion", 3600_000, 3720_000, "video/x-h264", "30000:1001")
                + recording("low", "SD_DISK", "ACC_Low", 3595_000, 3723_000, "video/x-h264", "15")
                + recording("continuous", "SD_DISK", "ACC_Continuous", 3580_000, 3740_000, "video/x-h265", "15")
                + recording("jpeg", "SD_DISK", "ACC_Motion", 7200_000, 7300_000, "image/jpeg", "15")
                + recording("other", "storage_ACCC8E0000FF", "ACC_Motion", 7200_000, 7300_000, "video/x-h264", "15")
                + recording("tunnelled", "storage_" + serial, "ACC_Motion", 9000_000, 9100_000, "video/x-h264", "15")
                + "</recordings></root>"));
        TimeboxFetcher fetcher = new TimeboxFetcher(camera, new TimeboxClient(), camera.toVapixDevice(PASSWORD));

        Timebox timebox = load(fetcher, new Timebox(start, start + HOURS_6, false, 1000f), false);

        // Reads the events back from the store rather than from the timebox, so the check covers
        // what was saved.
        Map<String, EventDb> events = byId(EventDb.getAll(TimeboxDb.get(timebox, serial, 0)));
        assertEquals(4, events.size());
        // 30000:1001 is about 29.97 frames a second, expected here as 29.
        assertEquals(29, events.get("motion").getFrameRate());
        assertEquals(UiEventType.PRIO_4, events.get("low").getUiEventType());
        // Low ran 3595–3723 s and motion 3600–3720 s; both are expected to end up with the motion
        // span, while low's untrimmed start stays in its original start time.
        for (String trimmed : new String[]{"motion", "low"}) {
            assertEquals(start + 3600_000, events.get(trimmed).getStartTimeMillis());
            assertEquals(start + 3720_000, events.get(trimmed).getEndTimeMillis());
        }
        assertEquals(start + 3595_000, events.get("low").getOriginalStartTimeMillis());
        // Continuous overlaps the same span but keeps its own start, so only the motion and low
        // pair is trimmed.
        assertEquals(start + 3580_000, events.get("continuous").getStartTimeMillis());
        assertEquals(UiEventType.PRIO_3, events.get("continuous").getUiEventType());
        // The loaded timebox holds the same four ids as the store.
        assertEquals(4, byId(timebox.getEvents()).size());
    }

    @Test
    public void aCompleteTimeboxComesFromTheStoreAndAPartialOneAgainFromTheCamera() throws Exception {
        device = VideoJobs.startCamera();
        Camera camera = VideoJobs.camera(device);
        TimeboxFetcher fetcher = new TimeboxFetcher(camera, new TimeboxClient(), camera.toVapixDevice(PASSWORD));

        load(fetcher, new Timebox(start, start + HOURS_6, false, 1000f), false);
        long oneFetch = listRequests(); // the list, asked for again with the digest
        // The same past timebox again, with the cache not asked for, must add no list request: it
        // comes from the store.
        load(fetcher, new Timebox(start, start + HOURS_6, false, 1000f), false);
        assertEquals(oneFetch, listRequests());

        // The six-hour timebox holding the present, loaded with true as its third argument.
        long now = System.currentTimeMillis() / HOURS_6 * HOURS_6;
        // These two loads together add one fetch's worth of requests, so the second, which asks
        // for the cache, is served from the store.
        load(fetcher, new Timebox(now, now + HOURS_6, true, 1000f), false);
        load(fetcher, new Timebox(now, now + HOURS_6, true, 1000f), true);
        assertEquals(2 * oneFetch, listRequests());
        // Without the cache flag the current timebox is fetched from the camera once more.
        load(fetcher, new Timebox(now, now + HOURS_6, true, 1000f), false);
        assertEquals(3 * oneFetch, listRequests());
    }

    /**
     * The fetch finishes off the calling thread's path, so the main looper is run for up to 10
     * seconds until the status is DONE; the test fails on timeout.
     */
    private static Timebox load(TimeboxFetcher fetcher, Timebox timebox, boolean useCache) throws InterruptedException {
        new FetchTimeboxTask().fetchTimebox(fetcher, timebox, useCache);
        waitFor("the timebox", 10, () -> timebox.getStatus() == TimeboxStatus.DONE);
        return timebox;
    }

    /**
     * Counts across the device's whole log since it started, so the test compares running totals
     * in multiples of one fetch.
     */
    private long listRequests() {
        return device.requestLog().stream().filter(request -> request.startsWith("GET /axis-cgi/record/list.cgi")).count();
    }

    private String recording(String id, String disk, String eventId, long from, long to, String mimetype, String framerate) {
        return "<recording diskid=\"" + disk + "\" recordingid=\"" + id + "\" eventid=\"" + eventId
                + "\" starttime=\"" + Instant.ofEpochMilli(start + from) + "\" stoptime=\"" + Instant.ofEpochMilli(start + to)
                + "\"><video mimetype=\"" + mimetype + "\" width=\"1920\" height=\"1080\" framerate=\"" + framerate
                + "\" source=\"1\"/></recording>";
    }

    /**
     * A later event with the same id replaces an earlier one, so the map's size counts distinct
     * ids.
     */
    private static Map<String, EventDb> byId(List<EventDb> events) {
        Map<String, EventDb> map = new HashMap<>();
        for (EventDb event : events) {
            map.put(event.getId(), event);
        }
        return map;
    }
}
