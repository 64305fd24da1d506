/*
 * Runs SetupDevicesActivity against five devices advertised over loopback mDNS and walks the
 * wizard's cameras step from discovery to its result. Two LoopbackNsd instances watch the camera
 * and recorder service types. waitFor is the single pump: it serves the recorder type, sleeps and
 * idles the main looper until a condition holds or 60 s pass. Everything started goes into running
 * and is closed by tearDown. The devices must be seen on loopback and the app signed in before the
 * activity starts. The test then checks login states, recorder storage, snapshots, the tilt step
 * and the chosen devices.
 */
package com.dortedex.acc.setup.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dortedex.acc.host.ProgramHost;
import com.dortedex.acc.R;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.helpers.AuthPrefsHelper;
import com.dortedex.acc.setup.installation.StorageType;
import com.dortedex.acc.setup.installation.TiltOrientation;
import com.dortedex.acc.setup.wizard.data.SetupDeviceConfiguration;
import com.dortedex.acc.setup.wizard.data.UiVideoSource;
import com.dortedex.acc.snapshot.SnapshotFileHandler;
import com.dortedex.stubs.cloud.CloudStandIn;
import com.dortedex.stubs.device.DeviceKind;
import com.dortedex.stubs.device.DeviceStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The wizard's cameras step with device stand-ins advertising themselves on loopback: discovery
 * through the program's own JmDNS (cameras) and NSD (recorder) paths, login, the grid, snapshots,
 * the SD-card check, the tilt step and the chosen devices handed back to the hub.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupDevicesTest {
    private static final String SITE_PASSWORD = "s1tePw";
    /**
     * Holds the devices, the cloud's stop as a lambda and both LoopbackNsd instances, closed in
     * the order they were added.
     */
    private final List<AutoCloseable> running = new ArrayList<>();
    /**
     * The recorder-type bridge that waitFor serves; it must be assigned before the first waitFor
     * call.
     */
    private LoopbackNsd nsd;


    @After
    public void tearDown() throws Exception {
        for (AutoCloseable closeable : running) {
            closeable.close();
        }
    }

    private DeviceStandIn started(DeviceStandIn device) throws Exception {
        device.start(0, true);
        running.add(device);
        return device;
    }

    /** Lets the program run (the host answering NSD) until the condition holds. */
    private void waitFor(String what, BooleanSupplier condition) throws Exception {
        // Each round first serves NSD answers, then lets the main looper run 5 ms, so discovery
        // callbacks and UI work move on together.
        long deadline = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting for " + what);
            }
            nsd.serve();
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        }
    }

    @Test
    public void findsTheDevicesLogsInShowsSnapshotsAndHandsBackTheChosenCamerasWithTheirTilt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ProgramHost.onLoopbackWifi();

        DeviceStandIn wall = new DeviceStandIn().serial("ACCC8E10A001");
        // The only device without a set orientation, so it is the only one the tilt step should
        // ask about.
        wall.params().set("System.CameraOrientationSet", "no");
        started(wall);
        // This camera has no SD card: it records to the recorder whose switch it is on.
        DeviceStandIn onRecorder = new DeviceStandIn().serial("ACCC8E10A002");
        // With its SD disk disconnected, this camera can only get recorder storage.
        onRecorder.disks().disk("SD_DISK").setStatus("disconnected");
        started(onRecorder);
        // Root's password is replaced on this device, so the wizard's login ends in
        // INVALID_CREDENTIALS, as checked below.
        DeviceStandIn refusing = new DeviceStandIn().serial("ACCC8E10A003").addUser("root", "0ther");
        started(refusing);
        DeviceStandIn recorder = started(new DeviceStandIn(DeviceKind.RECORDER).serial("ACCC8E10A0E1"));
        // Listing onRecorder on the recorder's switch is what makes the wizard give that camera
        // NVR storage.
        recorder.recorder().addSwitchDevice(onRecorder.getSerial());
        // A door station can be chosen by a signed-in user with Internet access (the cloud stand-in
        // answers the wizard's probe).
        DeviceStandIn doorStation = started(new DeviceStandIn(DeviceKind.DOOR_STATION).serial("ACCC8E10A0D1"));
        CloudStandIn cloud = new CloudStandIn().start();
        // The cloud's stop method reference serves as an AutoCloseable for tearDown.
        running.add(cloud::stop);
        String[] token = cloud.grantAccessToken("owner");
        new AuthPrefsHelper().setAccessToken(token[0], token[1]);
        // Assigned before waitFor runs, since waitFor calls serve on it.
        nsd = new LoopbackNsd("_axis-nvr._tcp");
        running.add(nsd);
        // The devices are on the network (they have announced themselves) before the user looks.
        LoopbackNsd cameras = new LoopbackNsd("_axis-video._tcp");
        running.add(cameras);
        // The activity starts only once the recorder and all four cameras have been resolved on
        // loopback.
        waitFor("the devices' announcements", () -> nsd.sees(recorder.getServiceName())
                && List.of(wall, onRecorder, refusing, doorStation).stream().allMatch(camera -> cameras.sees(camera.getServiceName())));

        Intent intent = new Intent(context, SetupDevicesActivity.class).putExtra("siteName", "Summer house")
                .putExtra("password", SITE_PASSWORD).putExtra("confirmPassword", SITE_PASSWORD);
        SetupDevicesActivity activity = Robolectric.buildActivity(SetupDevicesActivity.class, intent).setup().get();

        // The grid shows every camera found, each in the state its login left it in.
        Map<String, View> cells = new HashMap<>();
        Map<String, UiVideoSource> sources = new HashMap<>();
        // Succeeds only once the grid has laid out a child for every adapter item; cells and
        // sources are refilled each round, keyed by serial, until all four serials appear.
        waitFor("the grid with the three cameras and the door station", () -> {
            GridView grid = activity.findViewById(R.id.camera_overview_grid_view);
            if (grid == null || grid.getChildCount() < grid.getAdapter().getCount()) {
                return false;
            }
            for (int i = 0; i < grid.getChildCount(); i++) {
                UiVideoSource source = (UiVideoSource) grid.getAdapter().getItem(i);
                String serial = source.getSetupDeviceConfiguration().getDeviceInfo().getSerialNumber();
                cells.put(serial, grid.getChildAt(i));
                sources.put(serial, source);
            }
            return cells.keySet().containsAll(List.of(wall.getSerial(), onRecorder.getSerial(), refusing.getSerial(),
                    doorStation.getSerial()));
        });
        // The camera that refused the login shows the invalid-credentials image and no checkbox,
        // so it cannot be chosen.
        assertEquals(ConnectionStatus.INVALID_CREDENTIALS,
                sources.get(refusing.getSerial()).getSetupDeviceConfiguration().getDeviceInfo().getConnectionStatus());
        assertEquals("test_camera_state_invalid_credentials", image(cells.get(refusing.getSerial())).getContentDescription());
        assertEquals(View.GONE, checkBox(cells.get(refusing.getSerial())).getVisibility());
        // The three devices that logged in show as connected and start out chosen.
        for (DeviceStandIn camera : List.of(wall, onRecorder, doorStation)) {
            assertEquals("test_camera_state_connected", image(cells.get(camera.getSerial())).getContentDescription());
            assertTrue(camera.getSerial() + " is chosen", checkBox(cells.get(camera.getSerial())).isChecked());
        }
        // The camera on the recorder's switch records to the recorder.
        assertEquals(StorageType.NVR, sources.get(onRecorder.getSerial()).getSetupDeviceConfiguration()
                .getUiStorageInfos().get(0).getInstallationStorageInfo().getStorageType());

        // The page's snapshots are fetched from the cameras and kept.
        SnapshotFileHandler snapshots = new SnapshotFileHandler(context);
        // Snapshot files are named by serial plus "_0"; only the wall camera and the recorder
        // camera are waited for.
        waitFor("the snapshots", () -> snapshots.snapshotExists(wall.getSerial() + "_0")
                && snapshots.snapshotExists(onRecorder.getSerial() + "_0"));

        // Continue checks the SD cards, then asks how the camera without a set orientation hangs.
        activity.findViewById(R.id.btn_continue).performClick();
        waitFor("the tilt step", () -> activity.findViewById(R.id.tilt_content) != null);
        ViewGroup tiltContent = activity.findViewById(R.id.tilt_content);
        // Only the wall camera is listed, since it alone has no orientation set.
        assertEquals(1, tiltContent.getChildCount());
        View tiltCell = tiltContent.getChildAt(0);
        assertEquals(wall.getSerial(), ((TextView) tiltCell.findViewById(R.id.tilt_device_serialnumber)).getText().toString());
        ViewGroup options = tiltCell.findViewById(R.id.list_orientation_options);
        // The first option row is expected to be the ceiling option.
        View ceiling = options.getChildAt(0);
        assertEquals(context.getString(R.string.tilt_orientation_option_ceiling),
                ((TextView) ceiling.findViewById(R.id.tilt_option_title)).getText().toString());
        ((View) ceiling.findViewById(R.id.tilt_option_radio_button).getParent()).performClick();
        assertTrue(((RadioButton) ceiling.findViewById(R.id.tilt_option_radio_button)).isChecked());
        activity.findViewById(R.id.btn_continue).performClick();
        // Continue after the tilt choice closes the step.
        waitFor("the step to finish", activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The chosen devices come back as selectedDevices and are keyed by serial for the checks
        // below.
        List<SetupDeviceConfiguration> chosen = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("selectedDevices");
        Map<String, SetupDeviceConfiguration> bySerial = new HashMap<>();
        for (SetupDeviceConfiguration configuration : chosen) {
            bySerial.put(configuration.getDeviceInfo().getSerialNumber(), configuration);
        }
        SetupDeviceConfiguration wallCamera = bySerial.get(wall.getSerial());
        assertNotNull(wallCamera);
        assertEquals(TiltOrientation.CEILING, wallCamera.getTiltOrientation());
        // The wall camera keeps its SD card, the recorder camera records to the NVR, and the
        // refusing camera is not returned at all.
        assertEquals(StorageType.SD_CARD, wallCamera.getStorageInfoFromVideoSourceStorageDistribution(
                wallCamera.getSelectedVideoSources().get(0)).getInstallationStorageInfo().getStorageType());
        SetupDeviceConfiguration recorderCamera = bySerial.get(onRecorder.getSerial());
        assertNotNull(recorderCamera);
        assertEquals(StorageType.NVR, recorderCamera.getStorageInfoFromVideoSourceStorageDistribution(
                recorderCamera.getSelectedVideoSources().get(0)).getInstallationStorageInfo().getStorageType());
        assertEquals(null, bySerial.get(refusing.getSerial()));
    }

    private static android.widget.ImageView image(View cell) {
        return cell.findViewById(R.id.camera_status_cell_image_view);
    }

    private static CheckBox checkBox(View cell) {
        return cell.findViewById(R.id.checkBox);
    }
}
