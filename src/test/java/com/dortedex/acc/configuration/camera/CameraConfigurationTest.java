package com.dortedex.acc.configuration.camera;

import static com.dortedex.acc.configuration.ConfiguredSite.await;
import static com.dortedex.acc.configuration.ConfiguredSite.load;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.dortedex.acc.configuration.ConfiguredSite;
import com.dortedex.acc.configuration.CursorLoaderListener;
import com.dortedex.acc.configuration.camera.actionrules.ContinuousViewModel;
import com.dortedex.acc.configuration.camera.actionrules.MotionViewModel;
import com.dortedex.acc.configuration.camera.name.CameraNameViewModel;
import com.dortedex.acc.configuration.camera.videoaudio.VideoAudioGroupViewModel;
import com.dortedex.acc.configuration.camera.videoaudio.audio.AudioSwitchViewModel;
import com.dortedex.acc.configuration.camera.videoaudio.videoquality.VideoQualityItemViewModel;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.device.audio.AudioStatus;
import com.dortedex.acc.enums.RecordingStatus;
import com.dortedex.stubs.device.ActionService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The camera configuration screen's rows, each through its view model and the screen's request
 * scheduler, against a camera whose configuration was read as the site configuration screen reads
 * it after logging in.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraConfigurationTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ConfiguredSite site;
    private CameraConfigurationRequestScheduler scheduler;

    /**
     * The screen's view models, made and fed as the camera configuration fragment makes them and
     * runs its camera row loader for them (in its order: the name row moves the cursor first).
     */
    private final class Screen {
        final CameraNameViewModel name = new CameraNameViewModel(scheduler);
        final MotionViewModel motion = new MotionViewModel(context, scheduler);
        final ContinuousViewModel continuous = new ContinuousViewModel(context, scheduler);
        final VideoAudioGroupViewModel videoAudioGroup = new VideoAudioGroupViewModel(context);
        final VideoQualityItemViewModel videoQualityItem = new VideoQualityItemViewModel(context, scheduler);
        final AudioSwitchViewModel audio = new AudioSwitchViewModel(context, scheduler);

        Screen() {
            Bundle args = new Bundle();
            args.putLong(CursorLoaderListener.MY_AXIS_CAMERA_BASE_COLUMN_ID_ARGUMENT, site.cameraId);
            load(new CursorLoaderListener(context, Arrays.<CursorLoaderListener.CursorListener>asList(
                    name, motion, continuous, videoAudioGroup, videoQualityItem, audio)),
                    CursorLoaderListener.SINGLE_CAMERA_LOADER, args);
        }
    }

    /** A tap on the row's switch: the touch marks it as the user's, then the switch flips. */
    private static void tap(SwitchViewModel viewModel) {
        viewModel.onTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        viewModel.switchToggled(!viewModel.switchOn.get());
    }

    private ActionService.Rule rule(String name) {
        return site.device.actions().rule(name);
    }

    @Before
    public void setUp() throws Exception {
        site = new ConfiguredSite("Home", Site.SyncStatus.IN_SYNC);
        scheduler = new CameraConfigurationRequestScheduler(context, site.cameraId);
    }

    @After
    public void tearDown() {
        site.close();
    }

    @Test
    public void motionRecordingSwitchTurnsTheMotionRulesOnAndOff() throws Exception {
        site.installRecordingRules(false, false);
        site.readCameraConfiguration();
        MotionViewModel motion = new Screen().motion;
        assertTrue(motion.switchEnabled.get());
        assertFalse(motion.switchOn.get());

        tap(motion);
        await(() -> !scheduler.isUpdating() && site.cameraColumn("motion_recording_status") == RecordingStatus.ENABLED.getValue());
        assertTrue(rule("ACC_Motion").enabled);
        assertTrue(rule("ACC_Low").enabled);
        assertFalse(rule("ACC_Continuous").enabled);

        tap(motion);
        await(() -> !scheduler.isUpdating() && site.cameraColumn("motion_recording_status") == RecordingStatus.DISABLED.getValue());
        assertFalse(rule("ACC_Motion").enabled);
        assertFalse(rule("ACC_Low").enabled);
    }

    @Test
    public void continuousRecordingSwitchTurnsTheContinuousRuleOnAndOff() throws Exception {
        site.installRecordingRules(true, false);
        site.readCameraConfiguration();
        ContinuousViewModel continuous = new Screen().continuous;
        assertFalse(continuous.switchOn.get());

        tap(continuous);
        await(() -> !scheduler.isUpdating() && site.cameraColumn("continuous_recording_status") == RecordingStatus.ENABLED.getValue());
        assertTrue(rule("ACC_Continuous").enabled);
        // Continuous recording makes the low motion recording needless.
        assertFalse(rule("ACC_Low").enabled);

        tap(continuous);
        await(() -> !scheduler.isUpdating() && site.cameraColumn("continuous_recording_status") == RecordingStatus.DISABLED.getValue());
        assertFalse(rule("ACC_Continuous").enabled);
        assertTrue(rule("ACC_Low").enabled);
    }

    @Test
    public void audioSwitchTurnsTheCameraAudioOnAndOff() {
        site.readCameraConfiguration();
        assertEquals(AudioStatus.DISABLED.getValue(), site.cameraColumn("audio_status"));
        Screen screen = new Screen();
        AudioSwitchViewModel audio = screen.audio;
        assertEquals(View.VISIBLE, screen.videoAudioGroup.audioVisibility.get());
        assertFalse(audio.switchOn.get());

        tap(audio);
        await(() -> !scheduler.isUpdating() && site.cameraColumn("audio_status") == AudioStatus.ENABLED.getValue());
        assertEquals("yes", site.device.params().get("Audio.A0.Enabled"));

        tap(audio);
        await(() -> !scheduler.isUpdating() && site.cameraColumn("audio_status") == AudioStatus.DISABLED.getValue());
        assertEquals("no", site.device.params().get("Audio.A0.Enabled"));
    }
}
