/*
 * Tests TimeboxClient's recording list calls against a FakeDevice that answers with list.cgi XML.
 * The shared LIST fixture holds three recordings: two on SD_DISK with video sources 1 and 2, and
 * an ongoing one on another disk with an empty stoptime and no source attribute. The tests check
 * the query that is sent (recordingid, starttime, stoptime), how each recording's attributes map
 * onto Recording fields and epoch-millisecond times, and that an error element or an unparsable
 * time fails the whole fetch with InvalidServerResponseVapixException.
 */
package com.dortedex.lib.vapix3.timebox;

import static com.dortedex.lib.vapix3.FakeDevice.await;
import static com.dortedex.lib.vapix3.FakeDevice.awaitError;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dortedex.lib.vapix3.FakeDevice;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.timebox.xml.recording.list1.Recording;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeboxClientTest {
    /**
     * The first recording's start carries microseconds (.250000) and a ratio framerate
     * (30000:1001), so the tests can check sub-second parsing and that the framerate is kept as
     * text.
     */
    private static final String LIST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>"
            + "<recordings totalnumberofrecordings=\"3\" numberofrecordings=\"3\">"
            + "<recording diskid=\"SD_DISK\" recordingid=\"20240501_100000_1\" starttime=\"2024-05-01T10:00:00.250000Z\""
            + " stoptime=\"2024-05-01T10:05:00Z\" eventid=\"ACC_Motion\" recordingstatus=\"completed\">"
            + "<video mimetype=\"video/x-h264\" width=\"1920\" height=\"1080\" framerate=\"30000:1001\" source=\"1\"/>"
            + "</recording>"
            + "<recording diskid=\"SD_DISK\" recordingid=\"20240501_100000_2\" starttime=\"2024-05-01T10:00:00Z\""
            + " stoptime=\"2024-05-01T10:05:00Z\" eventid=\"ACC_Motion_2\" recordingstatus=\"completed\">"
            + "<video mimetype=\"video/x-h264\" width=\"1920\" height=\"1080\" framerate=\"15\" source=\"2\"/>"
            + "</recording>"
            + "<recording diskid=\"storage_ACCC8E000001\" recordingid=\"20240501_101000_3\""
            + " starttime=\"2024-05-01T10:10:00Z\" stoptime=\"\" eventid=\"ACC_Continuous\" recordingstatus=\"recording\">"
            + "<video mimetype=\"video/x-h265\" width=\"640\" height=\"360\" framerate=\"5\"/>"
            + "</recording></recordings></root>";

    private final TimeboxClient client = new TimeboxClient();
    private final FakeDevice fake = new FakeDevice();

    /**
     * The explicit constructor only declares throws Exception, which Java requires of every
     * constructor when a field initializer such as new FakeDevice() can throw a checked exception.
     */
    public TimeboxClientTest() throws Exception {
    }

    @After
    public void stop() {
        fake.close();
    }

    @Test
    public void listsTheSpanForOneSourceOfSeveral() throws Exception {
        fake.answer(LIST);
        long before = System.currentTimeMillis();

        List<Recording> recordings = await(client.fetchEventsInTimespanAsync(1714557600000L, 1714561200000L,
                fake.device(), 0, 2, null));

        assertEquals("/axis-cgi/record/list.cgi", fake.lastRequest().path);
        assertEquals("all", fake.lastRequest().query.get("recordingid"));
        assertEquals("2024-05-01T10:00:00.000Z", fake.lastRequest().query.get("starttime"));
        assertEquals("2024-05-01T11:00:00.000Z", fake.lastRequest().query.get("stoptime"));
        // With these arguments the recording with source="2" is dropped, while the one with
        // source="1" and the one with no source attribute are both kept, in document order.
        assertEquals("source 2 is left out", 2, recordings.size());
        Recording motion = recordings.get(0);
        assertEquals("20240501_100000_1", motion.getRecordingId());
        assertEquals("SD_DISK", motion.getDiskId());
        assertEquals("ACC_Motion", motion.getEventId());
        // 10:00:00.250000Z is 1714557600000 plus 250 ms, so the microseconds are cut to
        // milliseconds; the stop at 10:05 is 300000 ms later, 1714557900000.
        assertEquals(1714557600250L, motion.getStartTime());
        assertEquals(1714557900000L, motion.getStopTime());
        assertEquals("video/x-h264", motion.getVideo().getMimetype());
        assertEquals(1920, motion.getVideo().getWidth());
        assertEquals("30000:1001", motion.getVideo().getFramerate());
        // The ongoing recording's empty stoptime must become a time no earlier than the clock read
        // before the call, which the assertion reads as the current time.
        assertTrue("an ongoing recording ends now", recordings.get(1).getStopTime() >= before);
    }

    @Test
    public void fetchesOneRecordingById() throws Exception {
        // The lazy .*? ends each match at the first </recording>, so both SD_DISK recordings are
        // removed and only the third remains, although totalnumberofrecordings still says 3.
        fake.answer(LIST.replaceAll("<recording diskid=\"SD_DISK\".*?</recording>", ""));

        List<Recording> recordings = await(client.fetchEventByIdAsync("20240501_101000_3", fake.device(), null));

        assertEquals("20240501_101000_3", fake.lastRequest().query.get("recordingid"));
        // A fetch by id asks for one recordingid and sends no time span.
        assertNull(fake.lastRequest().query.get("starttime"));
        assertEquals(1, recordings.size());
        assertEquals("storage_ACCC8E000001", recordings.get(0).getDiskId());
    }

    @Test
    public void errorOrUnreadableListIsInvalidServerResponse() throws Exception {
        // The device answers with an error element in place of a recording list, which must fail
        // the task.
        fake.answer("<root><error code=\"20\" description=\"No such recording\"/></root>");
        assertTrue(awaitError(client.fetchEventByIdAsync("x", fake.device(), null))
                instanceof InvalidServerResponseVapixException);

        // A starttime that can't be parsed, here "yesterday", fails the whole fetch; the recording
        // is not skipped.
        fake.answer("<root><recordings><recording recordingid=\"r\" starttime=\"yesterday\"/></recordings></root>");
        assertTrue(awaitError(client.fetchEventByIdAsync("r", fake.device(), null))
                instanceof InvalidServerResponseVapixException);
    }
}
