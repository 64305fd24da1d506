package com.dortedex.acc.video;

import static com.dortedex.acc.video.VideoJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dortedex.acc.R;
import com.dortedex.acc.host.ProgramHost;
import com.dortedex.lib.ptz.PtzView;
import com.dortedex.lib.streaming.ui.VideoView;
import com.dortedex.stubs.device.DeviceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

/** The video screen, opened from the camera overview, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoScreenTest {
    private final Application application = RuntimeEnvironment.getApplication();
    private final ProgramHost host = new ProgramHost();
    private DeviceStandIn device;
    private VideoActivity screen;

    @Before
    public void setUp() throws Exception {
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS);
        device = VideoJobs.startCamera();
        screen = VideoJobs.openFromOverview(host, device);
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        device.stop();
    }

    @Test
    public void liveVideoShowsSwitchesResolutionAndSavesASnapshot() throws Exception {
        VideoView video = screen.findViewById(R.id.video_view);
        waitFor("the live frame", 20, () -> video.getBitmap() != null);
        String stream = "RTSP DESCRIBE rtsp://127.0.0.1:" + device.getPort() + "/axis-media/media.amp?streamprofile=";
        assertTrue(device.requestLog().contains(stream + "ACC_High&Axis-Orig-Sw=true"));
        host.pass(500);
        ProgramHost.save(host.screenshot(), new File("target/screenshots/video-live.png"));

        click(R.id.video_resolution_action_button);
        waitFor("the low resolution stream", 20, () -> device.requestLog().contains(stream + "ACC_Low&Axis-Orig-Sw=true"));

        ByteArrayOutputStream image = new ByteArrayOutputStream();
        shadowOf(application.getContentResolver()).registerOutputStream(
                Uri.parse(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY) + "/1"), image);
        waitFor("the low resolution frame", 20, () -> video.getBitmap() != null);
        click(R.id.video_snapshot_action_button);
        NotificationManager notifications = application.getSystemService(NotificationManager.class);
        waitFor("the snapshot notice", 20, () -> shadowOf(notifications).size() == 1);
        Notification notice = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Snapshot saved", shadowOf(notice).getContentText().toString());
        assertEquals("PNG", new String(image.toByteArray(), 1, 3));
    }

    @Test
    public void ptzLightAndTwoWayAudioReachTheCamera() throws Exception {
        waitFor("the live stream", 20, () -> ((VideoView) screen.findViewById(R.id.video_view)).getBitmap() != null);
        PtzView ptz = screen.findViewById(R.id.ptz_view);
        long now = SystemClock.uptimeMillis();
        float x = ptz.getWidth() * 0.75f;
        float y = ptz.getHeight() * 0.25f;
        ptz.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        ptz.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        waitFor("the centre move", 20, () -> device.requestLog().stream().anyMatch(r -> r.contains("ptz.cgi?center=")));

        click(R.id.video_ptz_presets_action_button);
        host.pass(500);
        ListView presets = find(screen.findViewById(R.id.fragment_camera_control_container), ListView.class);
        waitFor("the presets", 20, () -> presets.getAdapter().getCount() == 2);
        presets.performItemClick(presets, 1, 1);
        waitFor("the preset move", 20, () -> device.ptzPosition(1).equals("pan=45.0,tilt=-10.0,zoom=2000"));
        screen.onBackPressed();
        host.pass(500);

        waitFor("the light button", 20, () -> item(R.id.video_control_light_action_button).isVisible()
                && item(R.id.video_control_light_action_button).isEnabled());
        click(R.id.video_control_light_action_button);
        waitFor("the light", 20, () -> Integer.valueOf(100).equals(device.lightIntensity(1)));

        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                SystemClock.sleep(0);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return 0;
                }
                Arrays.fill(audioData, offsetInShorts, offsetInShorts + sizeInShorts, (short) 1000);
                return sizeInShorts;
            }
        });
        click(R.id.video_mic_button);
        waitFor("the microphone on", 20, () -> item(R.id.video_mic_button).isChecked());
        waitFor("the audio stream", 20, () -> device.requestLog().stream()
                .anyMatch(r -> r.startsWith("POST /axis-cgi/audio/transmit.cgi")));
        host.pass(500);
        click(R.id.video_mic_button);
        waitFor("the audio at the device", 20, () -> device.audioReceived().length > 0);
        assertEquals((byte) 0xCE, device.audioReceived()[0]); // G.711 mu-law of 1000
    }

    private MenuItem item(int id) {
        return ((DynamicToolbar) screen.findViewById(R.id.bottom_toolbar)).getMenu().findItem(id);
    }

    /** Taps a button of the bottom toolbar (the screen leaves the click unconsumed). */
    private void click(int id) {
        assertTrue(item(id).isVisible() && item(id).isEnabled());
        ((DynamicToolbar) screen.findViewById(R.id.bottom_toolbar)).getMenu().performIdentifierAction(id, 0);
        host.pass(100);
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
