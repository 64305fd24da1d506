/*
 * Runs a one-device Installation against a cloud started once for the class and a fresh camera per
 * test, then checks what the remote-access step left on the camera, in the cloud and in
 * RemoteAccessManager. The install helper resets the manager's blob, signs the app in with a token
 * the cloud grants, starts a camera that already has a site user, builds one camera instruction,
 * and pumps the main looper until the task ends, rethrowing any error. The first test starts from
 * an empty cloud blob and expects the ACAP set up, a device user created and the camera's
 * fingerprint saved. The second seeds a blob and expects the cloud copy kept and the ACAP removed.
 */
package com.dortedex.acc.setup.installation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dortedex.acc.device.producttype.ProductType;
import com.dortedex.acc.helpers.AuthPrefsHelper;
import com.dortedex.acc.setup.installation.remoteaccess.RemoteAccessAcapInstaller;
import com.dortedex.lib.remoteaccess.RemoteAccessManager;
import com.dortedex.stubs.cloud.CloudStandIn;
import com.dortedex.stubs.device.DeviceStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import bolts.Task;

/**
 * The installation's remote access for a signed-in user, against the cloud and a camera stand-in:
 * the app certificate from the cloud, the ACAP's one-time setup, the device's own cloud user and
 * the blob saved with the device's fingerprint.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteAccessInstallationTest {
    /**
     * Shared by both tests and stopped only after the last one, so its state carries over between
     * tests; each test therefore sets the cloud blob itself before installing.
     */
    private static CloudStandIn cloud;
    /**
     * Assigned only inside install, so stopCamera needs every test to have called install first.
     */
    private DeviceStandIn camera;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = new CloudStandIn().start();
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
    }

    @After
    public void stopCamera() {
        camera.stop();
    }

    private InstallationStatus install(String serial, String user, String password) throws Exception {
        // As on a new phone: no app certificate, no fingerprints.
        RemoteAccessManager.initWithBlob("{\"AppCertificate\":null,\"DeviceFingerprints\":{}}");
        // The first two elements of the granted token are the two arguments setAccessToken takes,
        // which signs the app in as the owner the cloud knows.
        String[] token = cloud.grantAccessToken("owner");
        new AuthPrefsHelper().setAccessToken(token[0], token[1]);
        // The ACCAdmin user's password equals the site password given to Installation below, so
        // the second test can log in as that user.
        camera = new DeviceStandIn().serial(serial).addUser("ACCAdmin", "s1tePw", "root", "admin").start();
        DeviceInstallationInstruction instruction = DeviceInstallationInstruction.builder().address(DeviceStandIn.HOST)
                .port(camera.getPort()).username(user).password(password).serialNumber(serial)
                .productType(ProductType.CAMERA)
                .addVideoSource(new InstallationVideoSource(0, "Camera 1", new InstallationSdCardStorageInfo("SD_DISK")))
                .build();
        // The last argument is the site password, the same one already set on the camera's
        // ACCAdmin user.
        Task<InstallationStatus> task = new Installation("1", Collections.singletonList(instruction), "s1tePw").installAsync();
        // Some steps go on on the main thread.
        long deadline = System.currentTimeMillis() + 120000;
        // Polls every 50 ms and idles the main looper each round so the main-thread steps can run;
        // the test fails once 120 s of wall-clock time have passed.
        while (!task.isCompleted()) {
            assertTrue("The installation did not end", System.currentTimeMillis() < deadline);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A faulted task rethrows its own error, so the test fails with the installation's
        // exception instead of going on with a null result.
        if (task.isFaulted()) {
            throw task.getError();
        }
        return task.getResult();
    }

    @Test
    public void theCameraIsSetUpForRemoteAccessAndTheBlobSavedWithItsFingerprint() throws Exception {
        // Both tests clear the local blob date; this one also leaves the cloud blob empty, so the
        // blob the test reads back must have been written by this installation.
        cloud.blob("");
        RemoteAccessManager.setBlobDate(null);
        InstallationStatus status = install("ACCC8E10C001", "root", "pass");

        assertEquals(DeviceInstallationStatus.Result.SUCCESS, status.getDeviceInstallationStatuses().get(0).getResult());
        // The ACAP's one-time setup shows as the camera parameter RemoteAccess.OneTimeSetup set to
        // "1".
        assertEquals("1", camera.params().get("RemoteAccess.OneTimeSetup"));
        assertEquals(CloudStandIn.ACCWS_URL, camera.remoteAccess().accWsHost());
        assertNotNull(camera.remoteAccess().salt());
        // The device's own user signed in, and the ACAP got that user's token.
        assertEquals(1, cloud.deviceUsers().values().stream().filter(user -> user[1].equals("ACCC8E10C001")).count());
        assertNotNull(camera.remoteAccess().oauthToken());
        // The cloud blob is JSON whose DeviceFingerprints object maps the serial to the
        // certificate fingerprint the camera reports.
        JSONObject blob = new JSONObject(cloud.blob());
        assertEquals(camera.remoteAccess().certificateFingerprint(),
                blob.getJSONObject("DeviceFingerprints").getString("ACCC8E10C001"));
        // After the run, RemoteAccessManager itself answers useIce true for this serial and holds
        // a blob date.
        assertTrue(RemoteAccessManager.useIce("ACCC8E10C001"));
        assertNotNull(RemoteAccessManager.getBlobDate());
    }

    @Test
    public void aBlobChangedInTheCloudMeanwhileIsKeptAndTheAcapRemoved() throws Exception {
        // The cloud already holds a blob that differs from the one install gives
        // RemoteAccessManager, while the local blob date is null.
        cloud.blob("{\"DeviceFingerprints\":{}}");
        RemoteAccessManager.setBlobDate(null);
        // Logged in as the site's user, whose password the installation leaves as it is.
        install("ACCC8E10C002", "ACCAdmin", "s1tePw");

        // The blob in the cloud must be unchanged, character for character.
        assertEquals("{\"DeviceFingerprints\":{}}", cloud.blob());
        // The ACAP can still be on the camera when the task reports done, so the test polls for up
        // to 20 s, idling the main looper, before asserting it is gone.
        long deadline = System.currentTimeMillis() + 20000;
        while (camera.applications().containsKey(RemoteAccessAcapInstaller.REMOTE_ACCESS_ACAP_NAME)
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(camera.applications().containsKey(RemoteAccessAcapInstaller.REMOTE_ACCESS_ACAP_NAME));
    }
}
