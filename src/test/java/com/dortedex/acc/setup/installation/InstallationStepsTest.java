/*
 * Runs each device installation step on its own against local device servers and checks the
 * parameters, users, rules and shares the step leaves behind. Devices go through started so
 * tearDown stops them; instruction builds one device's connection details, and withSdCard adds
 * SD-card video sources. Steps that depend on multi-port or multi-view state first get a
 * DeviceInstallationData filled by prepared. done waits for each task and rethrows its fault, so a
 * failed step fails the test. Two tests run a step twice to show it replaces rather than
 * duplicates what it wrote.
 */
package com.dortedex.acc.setup.installation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortedex.acc.device.producttype.ProductType;
import com.dortedex.acc.setup.installation.actionrules.ActionRulesInstallation;
import com.dortedex.acc.setup.installation.capturefrequency.CaptureFrequencyInstallation;
import com.dortedex.acc.setup.installation.capturefrequency.LocationHelper;
import com.dortedex.acc.setup.installation.multiportmultiview.MultiPortMultiViewPreparation;
import com.dortedex.acc.setup.installation.storage.InstallationNvrStorageInfo;
import com.dortedex.acc.setup.installation.storage.StorageInstallation;
import com.dortedex.acc.setup.installation.streamprofiles.StreamProfileInstallation;
import com.dortedex.acc.setup.installation.time.TimeInstallation;
import com.dortedex.acc.setup.installation.user.UserInstallation;
import com.dortedex.acc.setup.installation.vmd.VmdInstallation;
import com.dortedex.acc.setup.installation.webguiparameters.WebGuiParametersInstallation;
import com.dortedex.acc.setup.installation.nvr.NvrDeviceInstallationInstruction;
import com.dortedex.lib.vapix3.param.ParamClient;
import com.dortedex.stubs.device.ActionService;
import com.dortedex.stubs.device.DeviceKind;
import com.dortedex.stubs.device.DeviceStandIn;
import com.dortedex.stubs.device.DiskStore;
import com.dortedex.stubs.device.RecorderApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bolts.CancellationTokenSource;
import bolts.Task;

/**
 * The choices each installation step makes on a device, against device stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallationStepsTest {
    /**
     * Every started server is stopped after each test, even when assertions fail.
     */
    private final List<DeviceStandIn> devices = new ArrayList<>();

    @After
    public void tearDown() {
        devices.forEach(DeviceStandIn::stop);
    }

    private DeviceStandIn started(DeviceStandIn device) throws Exception {
        // Returns the same device so a test can start it and keep it in one expression.
        devices.add(device.start());
        return device;
    }

    private static DeviceInstallationInstruction.Builder instruction(DeviceStandIn device, ProductType type) {
        // Every device is addressed at DeviceStandIn.HOST on its own port with the credentials
        // root and pass.
        return DeviceInstallationInstruction.builder().address(DeviceStandIn.HOST).port(device.getPort())
                .username("root").password("pass").serialNumber(device.getSerial()).productType(type);
    }

    private static DeviceInstallationInstruction withSdCard(DeviceStandIn device, ProductType type, int sources) {
        DeviceInstallationInstruction.Builder builder = instruction(device, type);
        // Sources are numbered from 0 and named from Camera 1; for sources = 2 that gives 0
        // "Camera 1" and 1 "Camera 2", both on SD_DISK.
        for (int source = 0; source < sources; source++) {
            builder.addVideoSource(new InstallationVideoSource(source, "Camera " + (source + 1),
                    new InstallationSdCardStorageInfo("SD_DISK")));
        }
        return builder.build();
    }

    private static <T> T done(Task<T> task) throws Exception {
        // Waits without a time limit, so a step that never completes hangs the test.
        task.waitForCompletion();
        if (task.isFaulted()) {
            throw task.getError();
        }
        return task.getResult();
    }

    private static DeviceInstallationData prepared(DeviceInstallationInstruction instruction) throws Exception {
        DeviceInstallationData data = new DeviceInstallationData();
        // Reads the device's multi-port and multi-view state into data, which the stream profile,
        // motion detection and action rules tests pass on to their steps.
        done(new MultiPortMultiViewPreparation().readMultiPortMultiViewStatusAsync(instruction, data, null));
        return data;
    }

    @Test
    public void streamProfilesTakeTheClosestResolutionsOfTheSensorsAspectRatioOnce() throws Exception {
        // Removing both ACC profiles makes the step create them from scratch.
        DeviceStandIn camera = new DeviceStandIn().removeStreamProfile("ACC_Low").removeStreamProfile("ACC_High");
        // The sensor is 4:3 and offers only 4:3 resolutions; the expected choice is 640x480 for
        // ACC_Low and 1920x1440 for ACC_High.
        camera.params().set("ImageSource.I0.Sensor.AspectRatio", "4:3")
                .set("Properties.Image.Resolution", "2592x1944,1920x1440,1280x960,800x600,640x480,320x240")
                .set("Properties.Image.I0.Resolution", "2592x1944,1920x1440,1280x960,800x600,640x480,320x240");
        started(camera);
        DeviceInstallationInstruction instruction = withSdCard(camera, ProductType.CAMERA, 1);
        DeviceInstallationData data = prepared(instruction);

        done(new StreamProfileInstallation().installStreamProfilesAsync(instruction, data, null));
        // The second run must update the same two profiles; an absent StreamProfile.S2 shows no
        // third one was added.
        done(new StreamProfileInstallation().installStreamProfilesAsync(instruction, data, null));

        assertEquals(Map.of("videocodec", "h264", "resolution", "640x480", "fps", "5"),
                query(camera.streamProfileParameters("ACC_Low")));
        assertEquals(Map.of("videocodec", "h264", "resolution", "1920x1440", "fps", "15"),
                query(camera.streamProfileParameters("ACC_High")));
        assertNull("no third profile", camera.params().get("StreamProfile.S2.Name"));
    }

    private static Map<String, String> query(String parameters) {
        Map<String, String> map = new HashMap<>();
        for (String pair : parameters.split("&")) {
            // The split limit of 2 keeps any "=" inside a value, and each pair must contain "=" or
            // the index 1 lookup throws; for example, "fps=15" gives fps → 15.
            String[] nameAndValue = pair.split("=", 2);
            map.put(nameAndValue[0], nameAndValue[1]);
        }
        return map;
    }

    @Test
    public void timeKeepsAConfiguredZoneAndServerAndSetsTheClockThroughDateCgiWithoutTheTimeApi() throws Exception {
        DeviceStandIn configured = started(new DeviceStandIn());
        // A zone and NTP server that are already set must be left as they are, and no time.cgi or
        // date.cgi request may be sent to this device.
        configured.params().set("Time.POSIXTimeZone", "ACC-01:00:00").set("Time.NTP.Server", "ntp.example.org");
        DeviceStandIn doorStation = started(new DeviceStandIn(DeviceKind.DOOR_STATION));

        // The step is given null data and must still complete for both devices.
        done(new TimeInstallation().installTimeAsync(instruction(configured, ProductType.CAMERA).build(), null, null));
        done(new TimeInstallation().installTimeAsync(instruction(doorStation, ProductType.DOOR_STATION).build(), null, null));

        assertEquals("ACC-01:00:00", configured.params().get("Time.POSIXTimeZone"));
        assertEquals("ntp.example.org", configured.params().get("Time.NTP.Server"));
        assertFalse(configured.requestLog().stream().anyMatch(line -> line.contains("time.cgi") || line.contains("date.cgi")));
        assertEquals("NTP", configured.params().get("Time.SyncSource"));
        // The door station has no time API: the clock is set through date.cgi, then NTP follows.
        assertTrue(doorStation.requestLog().stream().anyMatch(line -> line.contains("date.cgi")));
        // Without a configured server, the door station gets the default NTP server, DHCP-provided
        // time turned off and an ACC-prefixed POSIX zone.
        assertEquals("ntp.dortedex.com", doorStation.params().get("Time.NTP.Server"));
        assertEquals("no", doorStation.params().get("Time.ObtainFromDHCP"));
        assertTrue(doorStation.params().get("Time.POSIXTimeZone").startsWith("ACC"));
    }

    private static LocationHelper in(String country) {
        // Overrides only getCountryCode, so each run sees a fixed country regardless of the
        // Robolectric locale.
        return new LocationHelper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getCountryCode() {
                return country;
            }
        };
    }

    @Test
    public void captureFrequencyFollowsTheCountryOnceAndOnlyWhereItHasOne() throws Exception {
        DeviceStandIn sweden = started(new DeviceStandIn());
        DeviceStandIn japan = started(new DeviceStandIn());
        DeviceStandIn alreadySet = started(new DeviceStandIn());
        alreadySet.params().set("System.CaptureFrequencySet", "yes");

        // Lower-case "se" must still be recognised, since Sweden is expected to get 50Hz and the
        // done flag set to yes.
        done(new CaptureFrequencyInstallation(new ParamClient(), in("se"))
                .installCaptureFrequencyAsync(instruction(sweden, ProductType.CAMERA).build(), null, null));
        done(new CaptureFrequencyInstallation(new ParamClient(), in("JP"))
                .installCaptureFrequencyAsync(instruction(japan, ProductType.CAMERA).build(), null, null));
        done(new CaptureFrequencyInstallation(new ParamClient(), in("US"))
                .installCaptureFrequencyAsync(instruction(alreadySet, ProductType.CAMERA).build(), null, null));

        assertEquals("50Hz", sweden.params().get("ImageSource.I0.CaptureFrequency"));
        assertEquals("yes", sweden.params().get("System.CaptureFrequencySet"));
        // For Japan the step must leave CaptureFrequencySet at no.
        assertEquals("no", japan.params().get("System.CaptureFrequencySet"));
        // CaptureFrequencySet was already yes, so the US country code must not change the
        // frequency; the assertion expects 50Hz to remain.
        assertEquals("50Hz", alreadySet.params().get("ImageSource.I0.CaptureFrequency"));
    }

    @Test
    public void webPageFlagsAndTheChosenTiltAreWritten() throws Exception {
        DeviceStandIn camera = new DeviceStandIn();
        // Both flags start as no, so the assertions show the step itself set them to yes.
        camera.params().set("System.CaptureModeSet", "no").set("System.CameraOrientationSet", "no");
        started(camera);

        done(new WebGuiParametersInstallation().setParametersAsync(
                instruction(camera, ProductType.CAMERA).tiltOrientation(TiltOrientation.CEILING).build(), null, null));

        assertEquals("yes", camera.params().get("System.CaptureModeSet"));
        assertEquals("yes", camera.params().get("System.CameraOrientationSet"));
        // TiltOrientation.CEILING is written as -90 on the first image source.
        assertEquals("-90", camera.params().get("ImageSource.I0.CameraTiltOrientation"));
    }

    @Test
    public void motionDetectionIsUploadedStartedAndEnabledOnEverySource() throws Exception {
        DeviceStandIn camera = new DeviceStandIn().videoSources(2);
        started(camera);
        // Removing VMD3 first means the step must upload it, not just find it installed.
        done(new com.dortedex.lib.vapix3.applications.ApplicationsClient()
                .removeApplicationAsync(instruction(camera, ProductType.CAMERA).build().toVapixDevice(), "VMD3", null));

        DeviceInstallationInstruction instruction = withSdCard(camera, ProductType.CAMERA, 2);
        // Two SD-card sources, numbered 0 and 1, must give VMD3.Camera1 and VMD3.Camera2 enabled,
        // numbered from 1.
        done(new VmdInstallation().installVmdAsync(instruction, prepared(instruction), null));

        assertEquals("Running", camera.applications().get("VMD3"));
        assertEquals("yes", camera.params().get("VMD3.Camera1.Enabled"));
        assertEquals("yes", camera.params().get("VMD3.Camera2.Enabled"));
    }

    @Test
    public void recordingRulesOfAMultiViewCameraAreNamedPerViewAndItsMotionRulesStayOff() throws Exception {
        DeviceStandIn camera = new DeviceStandIn();
        // Two views with the second one enabled make the device multi-view for prepared().
        camera.params().set("Properties.Image.NbrOfViews", "2").set("Image.I1.Enabled", "yes");
        started(camera);
        DeviceInstallationInstruction instruction = withSdCard(camera, ProductType.CAMERA, 2);

        done(new ActionRulesInstallation().installActionRulesAsync(instruction, prepared(instruction), null));

        Map<String, Boolean> rules = new HashMap<>();
        for (ActionService.Rule rule : camera.actions().rules()) {
            rules.put(rule.name, rule.enabled);
        }
        Map<String, Boolean> expected = new HashMap<>();
        expected.put("ACC_Motion", false);
        expected.put("ACC_Continuous", false);
        expected.put("ACC_Low", false);
        expected.put("ACC_Motion2", false);
        expected.put("ACC_Continuous2", false);
        // Exactly these five rules must exist, all disabled: motion and continuous get a 2 suffix
        // for the second view, while ACC_Low appears once.
        assertEquals(expected, rules);
    }

    @Test
    public void recordingRulesOfADeviceWithoutStorageDisruptionEventsWatchTheDiskStates() throws Exception {
        DeviceStandIn doorStation = started(new DeviceStandIn(DeviceKind.DOOR_STATION));
        DeviceInstallationInstruction instruction = withSdCard(doorStation, ProductType.DOOR_STATION, 1);

        done(new ActionRulesInstallation().installActionRulesAsync(instruction, prepared(instruction), null));
        // Running the step twice checks that the total stays at three.
        done(new ActionRulesInstallation().installActionRulesAsync(instruction, prepared(instruction), null));

        List<ActionService.Rule> rules = doorStation.actions().rules();
        assertEquals("a second run replaces the rules", 3, rules.size());
        String continuous = rules.stream().filter(rule -> rule.name.equals("ACC_Continuous")).findFirst().get().toString();
        // The continuous rule is checked through its toString text: it must watch the disk's
        // available, full and locked states and contain no disruption event.
        assertTrue(continuous, continuous.contains("Storage/tnsaxis:Status/Available") || continuous.contains("Status/Available"));
        assertTrue(continuous, continuous.contains("Full"));
        assertTrue(continuous, continuous.contains("Locked"));
        assertFalse(continuous, continuous.contains("Disruption"));
    }

    @Test
    public void aCancelledDeviceInstallationIsNotReportedAsDone() throws Exception {
        DeviceStandIn camera = started(new DeviceStandIn());
        CancellationTokenSource cancellation = new CancellationTokenSource();
        // Cancelled before the sequence starts, so no step should be reported as finished.
        cancellation.cancel();
        DeviceInstallSequence sequence = new DeviceInstallSequence(withSdCard(camera, ProductType.CAMERA, 1), new DeviceInstallationData());

        Task<Void> task = sequence.setupSequenceAsync(cancellation.getToken(), "s1tePw");
        task.waitForCompletion();

        assertTrue(task.isCancelled());
        // A cancelled run must keep UNDEFINED as its status, not a success or failure result.
        assertEquals(DeviceInstallationStatus.Result.UNDEFINED, sequence.getInstallationStatus().getResult());
    }

    @Test
    public void theSiteUserGetsTheSitePasswordAlsoWhenItExists() throws Exception {
        // ACCAdmin already exists with password old, so the step must overwrite it rather than
        // skip an existing user; root must get the same password.
        DeviceStandIn camera = new DeviceStandIn().addUser("ACCAdmin", "old", "root", "admin");
        started(camera);

        done(new UserInstallation().installUsersAsync(instruction(camera, ProductType.CAMERA).build(), null, "s1tePw", null));

        assertEquals("s1tePw", camera.users().get("ACCAdmin"));
        assertEquals("s1tePw", camera.users().get("root"));
    }

    @Test
    public void theRecorderGivesTheCameraAShareThatTheCameraThenRecordsTo() throws Exception {
        DeviceStandIn recorder = started(new DeviceStandIn(DeviceKind.RECORDER));
        DeviceStandIn camera = started(new DeviceStandIn());
        // Registers the camera's serial as a switch device on the recorder; the share's MAC is
        // later compared with this serial.
        recorder.recorder().addSwitchDevice(camera.getSerial());
        DeviceInstallationInstruction instruction = instruction(camera, ProductType.CAMERA)
                .addVideoSource(new InstallationVideoSource(0, "Camera 1", new InstallationNvrStorageInfo("0",
                        DeviceStandIn.HOST, recorder.getPort(), "root", "pass", recorder.getSerial())))
                .build();
        // Keyed by camera serial: the NVR sequence writes the network share details into this
        // entry for the storage step to read.
        Map<String, DeviceInstallationData> datas = Collections.singletonMap(camera.getSerial(), new DeviceInstallationData());

        // getNvrDevices derives recorder instructions from the camera instructions, and each one
        // is run with the site password and its own serial.
        for (NvrDeviceInstallationInstruction nvr : NvrDeviceInstallationInstruction.getNvrDevices(List.of(instruction))) {
            done(new NvrInstallationSequence(nvr).setupSequenceAsync(datas, "s1tePw",
                    new CancellationTokenSource().getToken(), nvr.getSerialNumber()));
        }

        assertEquals("s1tePw", recorder.users().get("ACCAdmin"));
        assertEquals(1, recorder.recorder().shares().size());
        RecorderApi.Share share = recorder.recorder().shares().get(0);
        // The share is matched to the camera by MAC, compared in upper case against the serial.
        assertEquals(camera.getSerial(), share.mac.toUpperCase());
        assertEquals(RecorderApi.RECORDING_CAPACITY, share.quota);
        assertFalse(recorder.recorder().ntpAddresses().isEmpty());
        InstallationNetworkShareStorageInfo shareInfo = datas.get(camera.getSerial()).getNetworkShareStorageInfo();
        assertNotNull(shareInfo);

        DeviceInstallationData data = datas.get(camera.getSerial());
        // The storage step runs only after the NVR sequence has filled the network share info,
        // since it mounts that share on the camera.
        done(new MultiPortMultiViewPreparation().readMultiPortMultiViewStatusAsync(instruction, data, null));
        done(new StorageInstallation().installStorageAsync(instruction, data, null));

        assertEquals(1, camera.disks().shares().size());
        DiskStore.Share cameraShare = camera.disks().shares().get(0);
        assertEquals("ACC_Share", cameraShare.niceName);
        // The path, user and password must be copied unchanged from the recorder's share to the
        // camera's ACC_Share mount.
        assertEquals(share.sharePath, cameraShare.share);
        assertEquals(share.username, cameraShare.user);
        assertEquals(share.password, cameraShare.password);
        assertNotNull(cameraShare.diskId);
    }
}
