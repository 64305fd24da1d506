/*
 * Opens the camera configuration screen through a ProgramHost and flips its switches and edits the
 * camera name as a user would. It then checks the stub device's action rules and audio parameter,
 * and the camera's stored columns. Each test builds a fresh ConfiguredSite. tearDown closes the
 * host's screens before the site. flip taps a switch and lets the host pass time until three
 * things hold: the stored column has the expected value, the switch is enabled again, and its
 * checked state has changed.
 */
package com.dortedex.acc.configuration.camera;

import static com.dortedex.acc.configuration.ConfiguredSite.passUntil;
import static com.dortedex.acc.configuration.ConfiguredSite.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.ConfiguredSite;
import com.dortedex.acc.configuration.camera.name.CameraNameConfigurationActivity;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.database.Contract;
import com.dortedex.acc.device.audio.AudioStatus;
import com.dortedex.acc.enums.RecordingStatus;
import com.dortedex.acc.host.ProgramHost;
import com.dortedex.stubs.device.ActionService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The camera configuration screen, opened from the site's configuration as a user opens it: its
 * name, recording and audio rows change the camera and the stored site.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
public class CameraConfigurationTest {
    private final ProgramHost host = new ProgramHost();
    private ConfiguredSite site;

    @Before
    public void setUp() throws Exception {
        site = new ConfiguredSite("Home", Site.SyncStatus.IN_SYNC);
    }

    @After
    public void tearDown() {
        ConfiguredSite.closeAll(host);
        site.close();
    }

    private ActionService.Rule rule(String name) {
        // Each call looks up the device's current rule, so a rule that was removed and added again
        // is found with its new state.
        return site.device.actions().rule(name);
    }

    private static SwitchCompat toggle(Activity screen, int row) {
        // Every setting row holds a switch with the same id, so the switch is searched for inside
        // the given row only.
        return screen.findViewById(row).findViewById(R.id.toggle_cell_switch);
    }

    /** Taps the row's switch and waits until the camera is updated and the row shows the new state. */
    private void flip(SwitchCompat toggle, String column, int value) {
        // The expected checked state is read before the tap, because the tap changes it.
        boolean on = !toggle.isChecked();
        tap(toggle, toggle);
        // Waiting for the switch to be enabled as well as for the column keeps the check from
        // passing while the row is still settling.
        passUntil(host, () -> site.cameraColumn(column) == value && toggle.isEnabled() && toggle.isChecked() == on);
    }

    @Test
    public void motionRecordingOnAddsTheMotionRulesAndOffRemovesThem() throws Exception {
        // The first flag is motion and the second continuous, as the checks below show, so both
        // recording switches start off.
        site.installRecordingRules(false, false);
        SwitchCompat motion = toggle(site.openCameraConfiguration(host), R.id.motion_setting);
        assertFalse(motion.isChecked());

        flip(motion, Contract.RUNTIME_CAMERA.MOTION_RECORDING_STATUS, RecordingStatus.ENABLED.getValue());
        // Turning motion on enables ACC_Motion and ACC_Low, and ACC_Continuous stays disabled.
        assertTrue(rule("ACC_Motion").enabled);
        assertTrue(rule("ACC_Low").enabled);
        assertFalse(rule("ACC_Continuous").enabled);

        flip(motion, Contract.RUNTIME_CAMERA.MOTION_RECORDING_STATUS, RecordingStatus.DISABLED.getValue());
        assertFalse(rule("ACC_Motion").enabled);
        assertFalse(rule("ACC_Low").enabled);
    }

    @Test
    public void continuousRecordingOnAddsTheContinuousRuleAndOffRemovesIt() throws Exception {
        // Motion is on and continuous off at the start.
        site.installRecordingRules(true, false);
        SwitchCompat continuous = toggle(site.openCameraConfiguration(host), R.id.continuous_setting);
        assertFalse(continuous.isChecked());

        flip(continuous, Contract.RUNTIME_CAMERA.CONTINUOUS_RECORDING_STATUS, RecordingStatus.ENABLED.getValue());
        assertTrue(rule("ACC_Continuous").enabled);
        // Continuous recording makes the low motion recording needless.
        assertFalse(rule("ACC_Low").enabled);

        flip(continuous, Contract.RUNTIME_CAMERA.CONTINUOUS_RECORDING_STATUS, RecordingStatus.DISABLED.getValue());
        assertFalse(rule("ACC_Continuous").enabled);
        // Turning continuous off brings ACC_Low back, because motion is still on.
        assertTrue(rule("ACC_Low").enabled);
    }

    @Test
    public void audioSwitchTurnsTheCameraAudioOnAndOff() throws Exception {
        Activity screen = site.openCameraConfiguration(host);
        // The audio row sits in a container whose visibility the screen sets, and it must be
        // visible for this camera.
        assertEquals(View.VISIBLE, ((View) screen.findViewById(R.id.audio_setting).getParent()).getVisibility());
        SwitchCompat audio = toggle(screen, R.id.audio_setting);
        assertFalse(audio.isChecked());

        flip(audio, Contract.RUNTIME_CAMERA.AUDIO_STATUS, AudioStatus.ENABLED.getValue());
        // The stub camera holds the parameter Audio.A0.Enabled, which must read "yes" after the
        // switch goes on.
        assertEquals("yes", site.device.params().get("Audio.A0.Enabled"));

        flip(audio, Contract.RUNTIME_CAMERA.AUDIO_STATUS, AudioStatus.DISABLED.getValue());
        assertEquals("no", site.device.params().get("Audio.A0.Enabled"));
    }

    @Test
    public void savedCameraNameIsStoredAndTheSiteMarkedForSyncWhileAnEmptyNameKeepsSaveDisabled() throws Exception {
        Activity camera = site.openCameraConfiguration(host);
        ((View) camera.findViewById(R.id.camera_name_text_view).getParent()).performClick();
        passUntil(host, () -> host.current() instanceof CameraNameConfigurationActivity);
        Activity nameScreen = host.current();
        EditText name = nameScreen.findViewById(R.id.edit_camera_name);
        View save = nameScreen.findViewById(R.id.positive_bottom_button);
        assertEquals("Entrance", name.getText().toString());
        // Save starts disabled while the name is still the stored one.
        assertFalse(save.isEnabled());

        name.setText("  ");
        // pass(100) gives the screen time to react to the text change before save is checked.
        host.pass(100);
        assertFalse(save.isEnabled());
        name.setText("Front door");
        host.pass(100);
        assertTrue(save.isEnabled());
        save.performClick();

        // After saving, the host is back on the same camera screen and the first stored camera has
        // the new name.
        passUntil(host, () -> host.current() == camera
                && "Front door".equals(MyAxisCamera.getAll(site.site).get(0).getName()));
        // The rename moves the site from IN_SYNC, set in setUp, to MODIFIED.
        passUntil(host, () -> Site.get(site.site.getContentProviderId()).getSyncStatus() == Site.SyncStatus.MODIFIED);
    }
}
