package com.dortedex.acc.video.saveclips;

import static com.dortedex.acc.video.VideoJobs.PASSWORD;
import static com.dortedex.acc.video.VideoJobs.SECOND_RECORDING;
import static com.dortedex.acc.video.VideoJobs.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dortedex.acc.R;
import com.dortedex.acc.data.Camera;
import com.dortedex.acc.timeline.TimeboxFetcher;
import com.dortedex.acc.video.VideoJobs;
import com.dortedex.lib.media.MediaHelper;
import com.dortedex.lib.timeline.EventDb;
import com.dortedex.lib.timeline.EventProvider;
import com.dortedex.lib.timeline.TimelineView;
import com.dortedex.lib.vapix3.timebox.TimeboxClient;
import com.dortedex.stubs.device.DeviceStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Clip export: the recordings in a punched-in span of the timeline, saved by the export panel as
 * a clip file on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportJobTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final long punchIn = SECOND_RECORDING.toEpochMilli() + 30_000;
    private DeviceStandIn device;
    private TimelineView timeline;
    private EventProvider events;

    @After
    public void tearDown() {
        device.stop();
    }

    /** The timeline at the punch-in time, with the camera's recordings fetched. */
    private void showRecordings(Camera camera) throws InterruptedException {
        timeline = VideoJobs.timeline();
        timeline.setCenterTime(punchIn);
        events = new EventProvider(camera.getSerialNumber(), camera.getVideoSource(), timeline,
                (lhs, rhs) -> lhs.getUiEventType().compareTo(rhs.getUiEventType()), null, null, null, null);
        timeline.setFetchTimeboxFromServer(new TimeboxFetcher(camera, new TimeboxClient(), camera.toVapixDevice(PASSWORD)));
        timeline.updateUiTimeboxes(true);
        waitFor("the recordings", 10, events::backwardJumpEventExists);
    }

    /** Exports the punched span's events through the export panel as the video screen's layout holds it. */
    private AppCompatActivity export(Camera camera) throws InterruptedException {
        events.findEventsToExportAsync();
        waitFor("the events to export", 10, () -> events.getExportEvents().iterator().hasNext());
        List<EventDb> export = new ArrayList<>();
        events.getExportEvents().forEach(export::add);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setContentView(R.layout.activity_video);
        SaveClipsFragment saveClips = (SaveClipsFragment) activity.getFragmentManager()
                .findFragmentById(R.id.export_progress_container);
        saveClips.saveClipsToMedia(camera, PASSWORD, export, timeline.getPunchInTimeInMillis(),
                timeline.getPunchOutTimeInMillis());
        return activity;
    }

    @Test
    public void exportingAPunchedSpanSavesAClipFile() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        device = VideoJobs.startCamera();
        Camera camera = VideoJobs.camera(device);
        showRecordings(camera);

        timeline.enablePunchInOutMode();
        timeline.setPunchInTime();
        timeline.setCenterTime(punchIn + 2_000);
        timeline.setPunchOutTime();
        AppCompatActivity activity = export(camera);

        View success = activity.findViewById(R.id.export_success_view);
        waitFor("the saved clip", 20, () -> success.getVisibility() == View.VISIBLE);
        assertEquals("1 clips saved", ((TextView) activity.findViewById(R.id.export_success_message)).getText().toString());
        File clip = new File(MediaHelper.getExternalFolder(context, "AXIS Camera Companion", Environment.DIRECTORY_MOVIES),
                MediaHelper.getFilenameForRecording(camera.getIdentifier(), punchIn) + ".mp4");
        byte[] content = Files.readAllBytes(clip.toPath());
        assertTrue(content.length > 4);
        assertArrayEquals(new byte[]{0, 0, 0, 1}, Arrays.copyOf(content, 4));
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void exportingASpanWithNothingInItShowsTheFailure() throws Exception {
        device = VideoJobs.startCamera();
        Camera camera = VideoJobs.camera(device);
        showRecordings(camera);

        // The start set after the end: both stand at the same time.
        timeline.enablePunchInOutMode();
        timeline.setCenterTime(punchIn + 2_000);
        timeline.setPunchInTime();
        AppCompatActivity activity = export(camera);

        View failure = activity.findViewById(R.id.export_fail_view);
        waitFor("the failure", 20, () -> failure.getVisibility() == View.VISIBLE);
    }
}
