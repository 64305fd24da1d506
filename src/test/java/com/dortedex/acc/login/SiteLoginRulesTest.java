package com.dortedex.acc.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.database.Cursor;
import android.os.Looper;

import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.database.Contract;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.enums.UserRole;
import com.dortedex.acc.video.streamprofile.StreamProfileDatabaseReader;
import com.dortedex.acc.video.streamprofile.StreamProfileType;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod;
import com.dortedex.stubs.device.DeviceStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The site login's rules: the order of the roles tried, and what it takes from the device's answer. */
@RunWith(RobolectricTestRunner.class)
public class SiteLoginRulesTest {
    private static final String PASSWORD = "site-pass";
    private final List<DeviceStandIn> devices = new ArrayList<>();

    @After
    public void tearDown() {
        devices.forEach(DeviceStandIn::stop);
    }

    private DeviceStandIn device(String serial) {
        DeviceStandIn device = new DeviceStandIn().serial(serial);
        devices.add(device);
        return device;
    }

    /** Stores an imported site of the started devices (each as the serial given) and logs in to it. */
    private List<MyAxisCamera> logIn(String... serials) throws Exception {
        // The site id is taken from the current time in milliseconds.
        Site site = new Site(Long.toString(System.currentTimeMillis()), "Site", 1, Site.SyncStatus.SYNC_DISABLED);
        site.setCameraCount(serials.length);
        site.save();
        // Read back after saving so that the site carries the content provider id that the login
        // needs.
        site = Site.getFromSiteId(site.getSiteId());
        List<MyAxisCamera> cameras = new ArrayList<>();
        for (int i = 0; i < serials.length; i++) {
            DeviceStandIn device = devices.get(i).start();
            cameras.add(new MyAxisCamera.Builder().localAddress("127.0.0.1").localPort(device.getPort())
                    .name("Camera " + i).serialNumber(serials[i]).videoSourceIndex(0).site(site).build());
        }
        MyAxisCamera.save(cameras);
        // Read back so that each camera has the local database id that column() queries by.
        cameras = MyAxisCamera.getAll(site);
        new SiteLoginManager(new TaskCancellation(), RuntimeEnvironment.getApplication().getContentResolver())
                .loginToSite(site.getContentProviderId(), PASSWORD);
        for (MyAxisCamera camera : cameras) {
            for (int i = 0; i < 600 && status(camera) == ConnectionStatus.UNKNOWN.getValue(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
        }
        return cameras;
    }

    /**
     * Reads one column of the camera's joined row as a string; the row is found by its local
     * database id, and assertTrue fails when there is none.
     */
    private static String column(MyAxisCamera camera, String column) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                ContentUris.withAppendedId(Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI, camera.getLocalDatabaseId()),
                null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(cursor.getColumnIndexOrThrow(column));
        }
    }

    private static int status(MyAxisCamera camera) {
        String status = column(camera, Contract.RUNTIME_CAMERA.CONNECTION_STATUS);
        // A null status column is read as 0.
        return status == null ? 0 : Integer.parseInt(status);
    }

    private static void assertLoggedIn(MyAxisCamera camera, UserRole role) {
        assertEquals(ConnectionStatus.CONNECTED.getValue(), status(camera));
        // The role is stored as its number, so it is compared as a string.
        assertEquals(String.valueOf(role.getValue()), column(camera, Contract.RUNTIME_CAMERA.USER_ROLE));
    }

    @Test
    public void rolesAreTriedAdminThenOperatorThenViewer() throws Exception {
        device("ACCC8E000021").addUser("ACCAdmin", PASSWORD, "admin").addUser("ACCOperator", PASSWORD, "operator")
                .addUser("ACCViewer", PASSWORD, "viewer");
        device("ACCC8E000022").addUser("ACCOperator", PASSWORD, "operator").addUser("ACCViewer", PASSWORD, "viewer");
        device("ACCC8E000023").addUser("ACCViewer", PASSWORD, "viewer");
        device("ACCC8E000024").addUser("ACCAdmin", "other", "admin");
        List<MyAxisCamera> cameras = logIn("ACCC8E000021", "ACCC8E000022", "ACCC8E000023", "ACCC8E000024");
        assertLoggedIn(cameras.get(0), UserRole.ADMIN);
        assertLoggedIn(cameras.get(1), UserRole.OPERATOR);
        assertLoggedIn(cameras.get(2), UserRole.VIEWER);
        assertEquals(ConnectionStatus.INVALID_CREDENTIALS.getValue(), status(cameras.get(3)));
    }

    @Test
    public void answerGivesViewerForAnonymousViewingStreamAuthenticationAndProfilesAndMustNameTheSerial() throws Exception {
        // Anonymous viewing should give the viewer role even though an admin user with the right
        // password exists.
        device("ACCC8E000031").addUser("ACCAdmin", PASSWORD, "admin").params().set("System.BoaProtViewer", "anonymous");
        // Without the RTSP-over-HTTP parameter, firmware from 4.0 below 5.70 streams with HTTP authentication.
        DeviceStandIn old = device("ACCC8E000032").firmware("5.50.1").addUser("ACCAdmin", PASSWORD, "admin")
                .addStreamProfile("ACC_Low2", "Second source", "videocodec=h264&resolution=320x180&fps=2");
        // Firmware 5.50.1 falls in the range the comment above names, so with the parameter
        // removed it should stream with HTTP authentication.
        old.params().remove("System.HTTPAuthRTSPOverHTTP");
        device("ACCC8E000033").addUser("ACCAdmin", PASSWORD, "admin").params().remove("System.HTTPAuthRTSPOverHTTP");
        // Registered with serial ...34 while the site names ...FF for this camera, which should
        // end as DISCONNECTED.
        device("ACCC8E000034").addUser("ACCAdmin", PASSWORD, "admin");
        // The site names a serial that the device at that address does not have.
        List<MyAxisCamera> cameras = logIn("ACCC8E000031", "ACCC8E000032", "ACCC8E000033", "ACCC8E0000FF");

        assertLoggedIn(cameras.get(0), UserRole.VIEWER);
        assertEquals(StreamAuthenticationMethod.HTTP.name(), column(cameras.get(0), Contract.RUNTIME_CAMERA.STREAM_AUTHENTICATION_METHOD));
        assertLoggedIn(cameras.get(1), UserRole.ADMIN);
        assertEquals(StreamAuthenticationMethod.HTTP.name(), column(cameras.get(1), Contract.RUNTIME_CAMERA.STREAM_AUTHENTICATION_METHOD));
        assertEquals("ACC_Low2", new StreamProfileDatabaseReader().fetchStreamProfile("ACCC8E000032", 1, StreamProfileType.LOW).getName());
        assertLoggedIn(cameras.get(2), UserRole.ADMIN);
        assertEquals(StreamAuthenticationMethod.RTSP.name(), column(cameras.get(2), Contract.RUNTIME_CAMERA.STREAM_AUTHENTICATION_METHOD));
        assertEquals(ConnectionStatus.DISCONNECTED.getValue(), status(cameras.get(3)));
    }
}
