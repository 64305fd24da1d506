package com.dortedex.acc.video.live;

import static com.dortedex.acc.video.VideoJobs.PASSWORD;
import static com.dortedex.acc.video.VideoJobs.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.ConfiguredSite;
import com.dortedex.acc.data.Camera;
import com.dortedex.acc.device.lightcontrol.LightControlHandler;
import com.dortedex.acc.doorstation.DoorStationDoorClient;
import com.dortedex.acc.doorstation.permission.MicPermissionPreferences;
import com.dortedex.acc.helpers.PermissionHelper;
import com.dortedex.acc.helpers.SettingsPrefsHelper;
import com.dortedex.acc.video.VideoJobs;
import com.dortedex.acc.video.live.ptz.AccPtzCommunicator;
import com.dortedex.acc.video.live.ptz.AccPtzModeCommunicator;
import com.dortedex.lib.media.MediaHelper;
import com.dortedex.lib.ptz.PtzView;
import com.dortedex.lib.ptz.presets.PtzPresetsFragment;
import com.dortedex.lib.streaming.player.VideoPlayer;
import com.dortedex.lib.streaming.player.VideoPlayerError;
import com.dortedex.lib.streaming.player.VideoPlayerState;
import com.dortedex.lib.streaming.ui.SaveVideoSnapshotTask;
import com.dortedex.lib.streaming.ui.VideoView;
import com.dortedex.stubs.device.DeviceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import bolts.CancellationTokenSource;
import bolts.Task;

import static org.robolectric.Shadows.shadowOf;

/**
 * The live video jobs, each through the classes the video screen joins for it, against the camera
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private DeviceStandIn device;
    private Camera camera;
    private VideoPlayer player;
    private VideoView videoView;
    private LightControlHandler lightControlHandler;
    private LiveViewAudioTransmitter audioTransmitter;

    @Before
    public void setUp() throws Exception {
        device = VideoJobs.startCamera();
        camera = VideoJobs.camera(device);
        videoView = new VideoView(context);
        player = new VideoPlayer(videoView);
    }

    @After
    public void tearDown() {
        player.stopStreamAsync();
        ShadowAudioRecord.clearSource();
        device.stop();
    }

    @Test
    public void liveVideoPlaysTheChosenResolutionsProfileAndARefusedStreamIsAnError() throws Exception {
        LiveVideoStreamer streamer = new LiveVideoStreamer(player, camera, PASSWORD, context);
        SettingsPrefsHelper settings = new SettingsPrefsHelper(context);
        String stream = "127.0.0.1:" + device.getPort() + "/axis-media/media.amp?streamprofile=";

        assertEquals("rtsp://ACCAdmin:secret@" + stream + "ACC_High&Axis-Orig-Sw=true", start(streamer));
        waitFor("the high resolution stream", 10, () -> player.getState() == VideoPlayerState.PLAYING);
        assertNotNull(videoView.getBitmap());

        settings.setUseHighResolution(false);
        player.stopStreamAsync();
        start(streamer);
        waitFor("the low resolution stream", 10, () -> player.getState() == VideoPlayerState.PLAYING);
        assertTrue(device.requestLog().contains("RTSP DESCRIBE rtsp://" + stream + "ACC_Low&Axis-Orig-Sw=true"));

        device.refuseStreams(true);
        player.stopStreamAsync();
        start(streamer);
        waitFor("the refusal", 10, () -> player.getError() != null);
        assertEquals(VideoPlayerError.STREAM_ERROR, player.getError());
    }

    @Test
    public void aTapOnThePtzLayerCentresTheCameraThereAndAPresetMovesIt() throws Exception {
        AccPtzCommunicator communicator = new AccPtzCommunicator(camera, PASSWORD);
        PtzView ptzView = new PtzView(context);
        ptzView.setPtzCommunicator(communicator);
        ptzView.setControlViewActive(true);
        ptzView.resizeControlView(0, 0, 640, 360);

        ConfiguredSite.tap(ptzView, 480, 90);
        waitFor("the centre move", 10, () -> device.ptzPosition(1).equals("pan=15.0,tilt=8.5,zoom=1"));

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PtzPresetsFragment presets = PtzPresetsFragment.newInstance(communicator, new AccPtzModeCommunicator());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, presets).commitNow();
        ListView list = VideoJobs.find(presets.requireView(), ListView.class);
        waitFor("the presets", 10, () -> list.getAdapter().getCount() == 2);
        assertEquals("Entrance", list.getAdapter().getItem(1).toString());
        list.performItemClick(list, 1, 1);
        waitFor("the preset move", 10, () -> device.ptzPosition(1).equals("pan=45.0,tilt=-10.0,zoom=2000"));
    }

    @Test
    public void theLightButtonTurnsTheLightOn() throws Exception {
        LiveViewModel model = liveViewModel();
        LightControlHandler light = lightControlHandler;
        // As the video screen does once the database says the camera has a light.
        light.requestLightStatusFromDeviceAsync(new CancellationTokenSource().getToken());
        waitFor("the light's state", 10, light::isLightToggleable);

        model.onLightButtonPressed(new CancellationTokenSource().getToken());

        waitFor("the light", 10, () -> light.isLightToggleable() && model.isLightControlButtonChecked());
        assertEquals(Integer.valueOf(100), device.lightIntensity(1));
        assertEquals(R.drawable.ic_action_light_on, model.getLightControlIcon());
    }

    @Test
    public void twoWayAudioSendsTheMicrophoneToTheDeviceAsMuLaw() throws Exception {
        VideoJobs.speakIntoMicrophone();
        LiveViewModel model = liveViewModel();

        model.onMicButtonPressed();
        waitFor("the transmission", 10, () -> audioTransmitter.getState() == LiveViewAudioTransmitter.LiveViewAudioTransmitterState.ACTIVE);
        assertTrue(model.isMicButtonChecked());
        waitFor("the audio stream", 10, () -> device.requestLog().stream()
                .filter(request -> request.startsWith("POST /axis-cgi/audio/transmit.cgi")).count() == 2);
        Thread.sleep(500); // real time (SystemClock.sleep only moves the test's clock)
        model.onMicButtonPressed();

        waitFor("the audio at the device", 10, () -> device.audioReceived().length > 0);
        assertEquals("audio/axis-mulaw-128", device.audioContentType());
        byte[] received = device.audioReceived();
        byte[] expected = new byte[received.length];
        Arrays.fill(expected, (byte) 0xCE); // G.711 mu-law of 1000
        assertArrayEquals(expected, received);
        assertEquals(LiveViewAudioTransmitter.LiveViewAudioTransmitterState.IDLE, audioTransmitter.getState());
    }

    @Test
    public void aSnapshotOfTheLiveVideoIsSavedAsAnImage() throws Exception {
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        ShadowContentResolver resolver = shadowOf(context.getContentResolver());
        resolver.registerOutputStream(Uri.parse(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY) + "/1"), image);
        new LiveVideoStreamer(player, camera, PASSWORD, context).startLiveVideoAsync();
        waitFor("the live stream", 10, () -> player.getState() == VideoPlayerState.PLAYING && videoView.getBitmap() != null);

        AtomicReference<Uri> saved = new AtomicReference<>();
        String fileName = MediaHelper.getFilenameForRecording(camera.getName(), 0) + ".png";
        videoView.takeSnapshot(new MediaHelper("com.dortedex.acc.fileprovider", "AXIS Camera Companion"), fileName,
                new SaveVideoSnapshotTask.SaveVideoSnapshotTaskListener() {
                    @Override
                    public void onSaveSnapshotSuccess(Uri uri) {
                        saved.set(uri);
                    }

                    @Override
                    public void onSaveSnapshotError() {
                    }
                });

        waitFor("the saved snapshot", 10, () -> saved.get() != null);
        ContentValues values = resolver.getInsertStatements().stream()
                .filter(insert -> insert.getUri().toString().startsWith("content://media/"))
                .findFirst().get().getContentValues();
        assertEquals(fileName, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("Pictures/AXIS Camera Companion", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        byte[] png = image.toByteArray();
        assertTrue(png.length > 8 && png[1] == 'P' && png[2] == 'N' && png[3] == 'G');
    }

    /** As the video screen makes it. */
    private LiveViewModel liveViewModel() {
        lightControlHandler = new LightControlHandler(camera, PASSWORD, () -> { });
        audioTransmitter = new LiveViewAudioTransmitter(context.getContentResolver());
        return new LiveViewModel(camera.toVapixDevice(PASSWORD), camera.getUserRole(), new PermissionHelper(),
                new MicPermissionPreferences(context), new LivePossibleFeatures(context.getContentResolver()),
                lightControlHandler, audioTransmitter, () -> { }, new DoorStationDoorClient());
    }

    private static String start(LiveVideoStreamer streamer) throws InterruptedException {
        Task<String> task = streamer.startLiveVideoAsync();
        task.waitForCompletion();
        return task.getResult();
    }
}
