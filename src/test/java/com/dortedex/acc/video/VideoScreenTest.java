package com.dortedex.acc.video;

import static com.dortedex.acc.video.VideoJobs.FIRST_RECORDING;
import static com.dortedex.acc.video.VideoJobs.SECOND_RECORDING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.databinding.DataBindingUtil;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.ConfiguredSite;
import com.dortedex.acc.data.Camera;
import com.dortedex.acc.data.User;
import com.dortedex.acc.databinding.ActivityVideoBinding;
import com.dortedex.acc.enums.UserRole;
import com.dortedex.acc.host.ProgramHost;
import com.dortedex.lib.media.MediaHelper;
import com.dortedex.lib.ptz.PtzView;
import com.dortedex.lib.streaming.ui.VideoView;
import com.dortedex.lib.timeline.TimelineView;
import com.dortedex.stubs.device.DeviceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Instant;
import java.util.Calendar;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

/** The video screen, opened from the camera overview, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoScreenTest {
    /**
     * The Robolectric application whose permissions, content resolver and notification service the
     * tests use.
     */
    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Hosts the screens and advances their time through pass.
     */
    private final ProgramHost host = new ProgramHost();
    private DeviceStandIn device;
    /**
     * Null until open() runs; tearDown skips the live-view reset then.
     */
    private VideoActivity screen;

    @Before
    public void setUp() throws Exception {
        // Granted before any screen opens, so the microphone, the snapshot write and the snapshot
        // notice below are permitted.
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS);
        device = VideoJobs.startCamera();
    }

    @After
    public void tearDown() {
        // The screen keeps its mode for the next one: leave it in live view.
        if (screen != null && !model().isUserInLiveView()) {
            shadowOf(screen).clickMenuItem(R.id.video_live_action_button);
        }
        // The steady microphone sound set by speakIntoMicrophone stays in force until cleared
        // here.
        ShadowAudioRecord.clearSource();
        device.stop();
    }

    private void open() throws Exception {
        screen = VideoJobs.openFromOverview(host, device);
    }

    @Test
    public void liveVideoShowsSwitchesResolutionAndSavesASnapshot() throws Exception {
        open();
        // A non-null bitmap on the video view means a live frame has been decoded.
        passUntil("the live frame", 20, () -> ((VideoView) screen.findViewById(R.id.video_view)).getBitmap() != null);
        // The RTSP URL the screen plays, without the stream profile name that follows it.
        String stream = "rtsp://127.0.0.1:" + device.getPort() + "/axis-media/media.amp?streamprofile=";
        // The screen starts on ACC_High, one of the two profiles VideoJobs.camera stores.
        assertTrue(device.requestLog().contains("RTSP PLAY " + stream + "ACC_High&Axis-Orig-Sw=true"));
        host.pass(500);
        ProgramHost.save(host.screenshot(), new File("target/screenshots/video-live.png"));

        click(R.id.video_resolution_action_button);
        // The resolution button switches playback to the ACC_Low profile.
        passUntil("the low resolution stream", 20, () -> device.requestLog().contains("RTSP PLAY " + stream + "ACC_Low&Axis-Orig-Sw=true"));

        ByteArrayOutputStream image = new ByteArrayOutputStream();
        // The snapshot is expected as the first image inserted into the external media store, so
        // its bytes land in image.
        shadowOf(application.getContentResolver()).registerOutputStream(
                Uri.parse(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY) + "/1"), image);
        passUntil("the snapshot button", 20, () -> item(R.id.video_snapshot_action_button).isEnabled());
        click(R.id.video_snapshot_action_button);
        NotificationManager notifications = application.getSystemService(NotificationManager.class);
        passUntil("the snapshot notice", 20, () -> shadowOf(notifications).size() == 1);
        Notification notice = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Snapshot saved", shadowOf(notice).getContentText().toString());
        // A PNG file starts with the byte 0x89 followed by the ASCII letters PNG, read here from
        // bytes 1 to 3.
        assertEquals("PNG", new String(image.toByteArray(), 1, 3));
    }

    @Test
    public void ptzLightAndTwoWayAudioReachTheCamera() throws Exception {
        open();
        passUntil("the live stream", 20, () -> ((VideoView) screen.findViewById(R.id.video_view)).getBitmap() != null);
        PtzView ptz = screen.findViewById(R.id.ptz_view);
        ConfiguredSite.tap(ptz, ptz.getWidth() * 0.75f, ptz.getHeight() * 0.5f);
        passUntil("the centre move", 20, () -> device.ptzPosition(1).startsWith("pan=15.0,"));

        // In portrait the picture is letterboxed: a tap on the bar above it asks nothing, one 4 px
        // inside its top edge tilts the camera to about the top of its view (17 degrees up).
        VideoView video = screen.findViewById(R.id.video_view);
        String centred = device.ptzPosition(1);
        // Needed so that a tap 4 px above the picture still falls inside the PTZ view.
        assertTrue(video.getTop() > 4);
        ConfiguredSite.tap(ptz, ptz.getWidth() * 0.5f, video.getTop() - 4);
        ConfiguredSite.tap(ptz, ptz.getWidth() * 0.5f, video.getTop() + 4);
        passUntil("the move to the top edge", 20, () -> !device.ptzPosition(1).equals(centred));
        // Splitting on = and , gives pan, value, tilt, value, zoom, value, so index 3 is the tilt;
        // e.g. pan=45.0,tilt=-10.0,zoom=2000 gives -10.0.
        double tilt = Double.parseDouble(device.ptzPosition(1).split("[=,]")[3]) - Double.parseDouble(centred.split("[=,]")[3]);
        assertTrue("tilt " + tilt, tilt > 15.5 && tilt < 17);
        // Only the first tap and the top-edge tap sent a centre request; distinct drops repeated
        // identical request lines.
        assertEquals(2, device.requestLog().stream().filter(r -> r.contains("center=")).distinct().count());

        click(R.id.video_ptz_presets_action_button);
        host.pass(500);
        // The presets list sits inside the camera-control fragment, so it is searched for by type.
        ListView presets = VideoJobs.find(screen.findViewById(R.id.fragment_camera_control_container), ListView.class);
        passUntil("the presets", 20, () -> presets.getAdapter().getCount() == 2);
        host.pass(200);
        ProgramHost.save(host.screenshot(), new File("target/screenshots/video-ptz-presets.png"));
        presets.performItemClick(presets, 1, 1);
        passUntil("the preset move", 20, () -> device.ptzPosition(1).equals("pan=45.0,tilt=-10.0,zoom=2000"));
        screen.onBackPressed();
        host.pass(500);

        // The light button can appear or enable only after the device's capabilities are read,
        // hence the wait for both.
        passUntil("the light button", 20, () -> item(R.id.video_control_light_action_button).isVisible()
                && item(R.id.video_control_light_action_button).isEnabled());
        click(R.id.video_control_light_action_button);
        // Comparing from the Integer side also copes with the device reporting no intensity yet.
        passUntil("the light", 20, () -> Integer.valueOf(100).equals(device.lightIntensity(1)));

        VideoJobs.speakIntoMicrophone();
        // The first press turns the microphone on; the second, after half a second of sending,
        // turns it off, and the received audio is checked afterwards.
        click(R.id.video_mic_button);
        passUntil("the microphone on", 20, () -> item(R.id.video_mic_button).isChecked());
        passUntil("the audio stream", 20, () -> device.requestLog().stream()
                .anyMatch(r -> r.startsWith("POST /axis-cgi/audio/transmit.cgi")));
        host.pass(500);
        click(R.id.video_mic_button);
        passUntil("the audio at the device", 20, () -> device.audioReceived().length > 0);
        assertEquals((byte) 0xCE, device.audioReceived()[0]); // G.711 mu-law of 1000
    }

    @Test
    public void playbackShowsBothRecordingsJumpsBetweenThemAndToAPickedTime() throws Exception {
        open();
        // Switches the screen into playback.
        shadowOf(screen).clickMenuItem(R.id.video_playback_action_button);
        TimelineView timeline = screen.findViewById(R.id.video_timeline);

        // From the playback position the first jump back lands on the later recording and the
        // second on the earlier one.
        jump(R.id.video_controller_jump_to_previous_button, SECOND_RECORDING);
        jump(R.id.video_controller_jump_to_previous_button, FIRST_RECORDING);
        passUntil("both recordings drawn", 20, () -> drawn(timeline, FIRST_RECORDING) && drawn(timeline, SECOND_RECORDING));
        jump(R.id.video_controller_jump_to_next_button, SECOND_RECORDING);
        screen.findViewById(R.id.video_controller_play_button).performClick();
        // Playing is detected by an RTSP PLAY request naming the recording's id.
        passUntil("the later recording to play", 20, () -> playing("20240101_2"));
        host.pass(500);
        ProgramHost.save(host.screenshot(), new File("target/screenshots/video-playback.png"));

        // One minute into the earlier, two-minute recording.
        Calendar inFirst = Calendar.getInstance();
        inFirst.setTimeInMillis(FIRST_RECORDING.plusSeconds(60).toEpochMilli());
        click(R.id.video_calendar_action_button);
        pick(inFirst);
        // Compared to the whole minute, since the picker sets only the date, hour and minute.
        assertEquals(inFirst.getTimeInMillis() / 60_000, timeline.getCenterTime() / 60_000);
        // The earlier recording under the centre: nothing to jump back to, the later one ahead.
        passUntil("the recording at the picked time", 20, () -> !model().isJumpToPreviousButtonEnabled()
                && model().isJumpToNextButtonEnabled());
        // Play now starts from the picked time, inside the earlier recording.
        screen.findViewById(R.id.video_controller_play_button).performClick();
        passUntil("the earlier recording to play", 20, () -> playing("20240101_1"));
    }

    @Test
    public void aViewerOpensInLiveViewAfterPlayback() throws Exception {
        open();
        // Leaves the screen in playback before a viewer opens it again.
        shadowOf(screen).clickMenuItem(R.id.video_playback_action_button);
        Camera camera = VideoJobs.camera(device);
        User viewer = new User();
        viewer.setRole(UserRole.VIEWER);
        camera.setUser(viewer);
        // A new screen for the same camera with a viewer-role user, started as the overview would
        // with the camera and password extras.
        screen = (VideoActivity) host.start(new Intent(application, VideoActivity.class)
                .putExtra("camera", camera).putExtra("password", VideoJobs.PASSWORD), false);
        host.pass(200);
        assertTrue(model().isUserInLiveView());
    }

    @Test
    public void exportingARangeSavesAClip() throws Exception {
        open();
        shadowOf(screen).clickMenuItem(R.id.video_playback_action_button);
        // Puts the timeline at the start of the later recording, which the export range below lies
        // within.
        jump(R.id.video_controller_jump_to_previous_button, SECOND_RECORDING);

        click(R.id.video_export_clip_action_button);
        DynamicToolbar export = screen.findViewById(R.id.export_bottom_toolbar);
        assertEquals(View.VISIBLE, export.getVisibility());
        TimelineView timeline = screen.findViewById(R.id.video_timeline);
        // Each mark takes the timeline's centre time, so the range becomes 30 s to 32 s into the
        // recording, a two-second clip.
        timeline.setCenterTime(SECOND_RECORDING.toEpochMilli() + 30_000);
        export.getMenu().performIdentifierAction(R.id.export_clip_start_time_image_button, 0);
        timeline.setCenterTime(SECOND_RECORDING.toEpochMilli() + 32_000);
        export.getMenu().performIdentifierAction(R.id.export_clip_end_time_image_button, 0);
        MenuItem download = export.getMenu().findItem(R.id.export_clip_download_image_button);
        // The download button enables once both marks form a range.
        passUntil("the clip to export", 20, download::isEnabled);
        export.getMenu().performIdentifierAction(R.id.export_clip_download_image_button, 0);

        View success = screen.findViewById(R.id.export_success_view);
        passUntil("the saved clip", 30, () -> success.getVisibility() == View.VISIBLE);
        // The file name is built from the serial with _0 and the clip's start time, in the app's
        // Movies folder.
        File clip = new File(MediaHelper.getExternalFolder(application, "AXIS Camera Companion", Environment.DIRECTORY_MOVIES),
                MediaHelper.getFilenameForRecording(device.getSerial() + "_0", SECOND_RECORDING.toEpochMilli() + 30_000) + ".mp4");
        assertTrue(clip.length() > 4);
        host.pass(500);
        ProgramHost.save(host.screenshot(), new File("target/screenshots/video-export.png"));
    }

    @Test
    public void aRefusedStreamShowsConnectionLostWithTryAgain() throws Exception {
        // Streams are refused before the screen opens, so the first play attempt fails.
        device.refuseStreams(true);
        open();
        String lost = screen.getString(R.string.live_view_d_connection_lost_message);
        // String.valueOf lets a dialog with no message compare as unequal rather than fail.
        passUntil("the connection-lost dialog", 30, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && lost.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The positive button leaves the screen showing its information view instead of the video.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.pass(200);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.video_information_view).getVisibility());
        ProgramHost.save(host.screenshot(), new File("target/screenshots/video-connection-lost.png"));

        // With streams allowed again, the information view's button retries and a live frame hides
        // the view.
        device.refuseStreams(false);
        screen.findViewById(R.id.video_information_image_button).performClick();
        passUntil("the live frame", 20, () -> ((VideoView) screen.findViewById(R.id.video_view)).getBitmap() != null);
        assertEquals(View.GONE, screen.findViewById(R.id.video_information_view).getVisibility());
    }

    /** Lets time pass on the screen until the condition holds, for at most the seconds. */
    private void passUntil(String what, int seconds, BooleanSupplier condition) {
        // Up to seconds × 10 passes of 100 ms, e.g. 200 for 20 seconds; the final check runs once
        // more so a condition met on the last pass still holds.
        for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) {
            host.pass(100);
        }
        assertTrue("Timed out waiting for " + what, condition.getAsBoolean());
    }

    private VideoActivityViewModel model() {
        // findBinding returns the binding of the layout that holds the video view, the activity's
        // ActivityVideoBinding.
        return ((ActivityVideoBinding) DataBindingUtil.findBinding(screen.findViewById(R.id.video_view)))
                .getVideoActivityViewModel();
    }

    /** Taps a jump button once it shows enabled and waits for the timeline to stand at the recording's start. */
    private void jump(int button, Instant recording) throws InterruptedException {
        TimelineView timeline = screen.findViewById(R.id.video_timeline);
        // Chooses which of the model's two enabled flags to wait for.
        boolean previous = button == R.id.video_controller_jump_to_previous_button;
        passUntil("the jump button", 20, () -> previous ? model().isJumpToPreviousButtonEnabled()
                : model().isJumpToNextButtonEnabled());
        screen.findViewById(button).performClick();
        // Waits for the exact millisecond, which holds because the recordings' starts are
        // truncated to whole seconds.
        passUntil("the jump", 20, () -> timeline.getCenterTime() == recording.toEpochMilli());
    }

    /** Whether the timeline shows the recording in its orange (0xFB8C00, blended at a narrow bar's edges). */
    private static boolean drawn(TimelineView timeline, Instant recording) {
        // Renders the timeline into a bitmap of its own size to read pixels from it.
        Bitmap drawn = Bitmap.createBitmap(timeline.getWidth(), timeline.getHeight(), Bitmap.Config.ARGB_8888);
        timeline.draw(new Canvas(drawn));
        // The recording's midpoint, one minute after its start, as an x position from the centre;
        // e.g. width 1000 with the centre on that midpoint gives x = 500.
        int x = (int) (timeline.getWidth() / 2 + (recording.toEpochMilli() + 60_000 - timeline.getCenterTime())
                / timeline.getMillisPerPixel());
        // Scans columns x−1 to x+1 over the full height, i % 3 picking the column and i / 3 the
        // row; a pixel counts when red exceeds blue by more than 0x60 and green, as 0xFB8C00 does
        // with 0xFB against 0x00 and 0x8C.
        return IntStream.range(0, 3 * drawn.getHeight()).map(i -> drawn.getPixel(x - 1 + i % 3, i / 3))
                .anyMatch(pixel -> Color.red(pixel) - Color.blue(pixel) > 0x60 && Color.red(pixel) > Color.green(pixel));
    }

    private boolean playing(String recording) {
        return device.requestLog().stream().anyMatch(r -> r.startsWith("RTSP PLAY") && r.contains("recordingid=" + recording));
    }

    /** Picks the date, then the hour and minute, in the screen's date and time picker. */
    private void pick(Calendar time) {
        VideoJobs.pickDateAndTime(time);
        host.pass(100);
    }

    private MenuItem item(int id) {
        // Buttons live as menu items of the bottom DynamicToolbar, not as views.
        return ((DynamicToolbar) screen.findViewById(R.id.bottom_toolbar)).getMenu().findItem(id);
    }

    /** Taps a button of the bottom toolbar (the screen leaves the click unconsumed). */
    private void click(int id) {
        // Fails at once if the button is hidden or disabled, rather than letting the press go
        // unnoticed.
        assertTrue(item(id).isVisible() && item(id).isEnabled());
        ((DynamicToolbar) screen.findViewById(R.id.bottom_toolbar)).getMenu().performIdentifierAction(id, 0);
        // Gives the screen 100 ms to react before the caller checks the outcome.
        host.pass(100);
    }

}
