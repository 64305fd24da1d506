package com.dortedex.acc.video.playback;

import static com.dortedex.acc.video.VideoJobs.FIRST_RECORDING;
import static com.dortedex.acc.video.VideoJobs.PASSWORD;
import static com.dortedex.acc.video.VideoJobs.SECOND_RECORDING;
import static com.dortedex.acc.video.VideoJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import com.dortedex.acc.data.Camera;
import com.dortedex.acc.timeline.TimeboxFetcher;
import com.dortedex.acc.video.VideoJobs;
import com.dortedex.acc.video.VideoUrlHelper;
import com.dortedex.acc.video.datetimepicker.DateTimePicker;
import com.dortedex.lib.streaming.player.VideoPlayer;
import com.dortedex.lib.streaming.player.VideoPlayerState;
import com.dortedex.lib.streaming.ui.VideoView;
import com.dortedex.lib.timeline.EventDb;
import com.dortedex.lib.timeline.EventProvider;
import com.dortedex.lib.timeline.TimelineView;
import com.dortedex.lib.timeline.UiEventType;
import com.dortedex.lib.vapix3.timebox.TimeboxClient;
import com.dortedex.stubs.device.DeviceStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Playback of recordings: the timeline of the camera stand-in's two recordings, jumps between them
 * and to a time picked in the date and time picker, and a recording played from where the timeline
 * stands.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackJobTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private DeviceStandIn device;
    private VideoPlayer player;

    @After
    public void tearDown() {
        if (player != null) {
            player.stopStreamAsync();
        }
        device.stop();
    }

    @Test
    public void theTimelineShowsBothRecordingsJumpsBetweenThemAndToAPickedTimeAndPlaysOne() throws Exception {
        device = VideoJobs.startCamera();
        Camera camera = VideoJobs.camera(device);
        TimelineView timeline = VideoJobs.timeline();
        timeline.setCenterTime(timeline.getEndTime());
        // As the video screen sets up playback.
        EventProvider events = new EventProvider(camera.getSerialNumber(), camera.getVideoSource(), timeline,
                (lhs, rhs) -> lhs.getUiEventType().compareTo(rhs.getUiEventType()), null, null, null,
                new HashSet<>(Arrays.asList(UiEventType.PRIO_3, UiEventType.PRIO_4)));
        AtomicReference<EventDb> current = new AtomicReference<>();
        events.addEventProviderListener(new Jumps(timeline, current));
        timeline.setFetchTimeboxFromServer(new TimeboxFetcher(camera, new TimeboxClient(), camera.toVapixDevice(PASSWORD)));
        timeline.updateUiTimeboxes(true);
        waitFor("the recordings", 10, events::backwardJumpEventExists);

        Bitmap drawn = Bitmap.createBitmap(1000, 100, Bitmap.Config.ARGB_8888);
        timeline.draw(new Canvas(drawn));
        for (long start : new long[]{FIRST_RECORDING.toEpochMilli(), SECOND_RECORDING.toEpochMilli()}) {
            int x = (int) (500 + (start + 60000 - timeline.getCenterTime()) / timeline.getMillisPerPixel());
            // The recording's colour, 0xFB8C00; the edge of a bar may be blended by a step.
            int pixel = drawn.getPixel(x, 70);
            assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - 0xFB) <= 4
                    && Math.abs(Color.green(pixel) - 0x8C) <= 4 && Color.blue(pixel) <= 4);
        }

        events.jumpToPreviousEvent();
        waitFor("the later recording", 10, () -> started(current.get(), SECOND_RECORDING.toEpochMilli()));
        events.jumpToPreviousEvent();
        waitFor("the earlier recording", 10, () -> started(current.get(), FIRST_RECORDING.toEpochMilli()));
        events.jumpToNextEvent();
        waitFor("the later recording again", 10, () -> started(current.get(), SECOND_RECORDING.toEpochMilli()));

        Calendar inFirst = Calendar.getInstance();
        inFirst.setTimeInMillis(FIRST_RECORDING.plus(Duration.ofSeconds(60)).toEpochMilli());
        long picked = pick(inFirst);
        // As the video screen takes the picked time.
        timeline.setCenterTime(picked);
        events.findNextEventAsync();
        waitFor("the recording at the picked time", 10, () -> started(current.get(), FIRST_RECORDING.toEpochMilli()));

        player = new VideoPlayer(new VideoView(context));
        EventDb event = current.get();
        new PlaybackVideoStreamer(player, new EventStreamRequestBuilder(camera, new VideoUrlHelper(camera, PASSWORD)))
                .playEventAsync(event.getId(), picked - event.getOriginalStartTimeMillis(), event);
        waitFor("the recording to play", 10, () -> player.getState() == VideoPlayerState.PLAYING);
        assertTrue(device.requestLog().contains("RTSP DESCRIBE rtsp://127.0.0.1:" + device.getPort()
                + "/axis-media/media.amp?recordingid=" + event.getId() + "&pull=1&Axis-Orig-Sw=true"));
        waitFor("the picked position", 10, () -> player.getPresentationTimestampMicros() >= 30_000_000L);
    }

    /** Picks the date, then the hour and minute, in the date and time picker; gives the time picked. */
    private static long pick(Calendar time) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Calendar[] picked = new Calendar[1];
        new DateTimePicker(activity.getFragmentManager(), (year, month, day, hour, minute) -> {
            picked[0] = Calendar.getInstance();
            picked[0].set(year, month, day, hour, minute);
        }, System.currentTimeMillis(), 30).show();
        shadowOf(Looper.getMainLooper()).idle();
        VideoJobs.pickDateAndTime(time);
        return picked[0].getTimeInMillis();
    }

    private static boolean started(EventDb event, long start) {
        return event != null && event.getStartTimeMillis() == start;
    }

    /** Keeps the current event and moves the timeline to it, as the video screen does after a jump. */
    private static final class Jumps implements EventProvider.EventProviderListener {
        private final TimelineView timeline;
        private final AtomicReference<EventDb> current;

        Jumps(TimelineView timeline, AtomicReference<EventDb> current) {
            this.timeline = timeline;
            this.current = current;
        }

        @Override
        public void onCurrentEventChanged(EventDb event) {
            current.set(event);
            if (event != null) {
                timeline.animateCenterTime(event.getStartTimeMillis());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
        }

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
}
