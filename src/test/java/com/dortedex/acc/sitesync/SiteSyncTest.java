/*
 * Runs whole syncs against one cloud started for the class, seeding the cloud through its sites()
 * store and the phone through Site and MyAxisCamera saves. Two tests drive the sync through
 * SitesActivity's refresh menu item on a ProgramHost and read the status line and the list. The
 * other two call RemoteSitesManager.syncSitesAsync directly through sync(), which waits on the
 * main looper until the listener reports done or error. Afterwards the tests read the cloud's
 * store and the database's sites, cameras, devices, video-source links and certificates.
 */
package com.dortedex.acc.sitesync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.R;
import com.dortedex.acc.SitesActivity;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.NonCameraDevice;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.database.DevicePublicKeyDatabaseReader;
import com.dortedex.acc.database.NonCameraDeviceDatabaseReader;
import com.dortedex.acc.database.VideoSourceLinkDatabaseReader;
import com.dortedex.acc.helpers.AuthPrefsHelper;
import com.dortedex.acc.host.ProgramHost;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.stubs.cloud.CloudSites;
import com.dortedex.stubs.cloud.CloudStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * A sync with the cloud (RemoteSitesManager.syncSitesAsync, as the sites list's refresh, the
 * setup wizard and a rename start it): sites the cloud has come down with their devices, sites
 * added on the phone go up, renamed ones replace the cloud's, and without a sign-in the sites
 * list shows the sign-in error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
public class SiteSyncTest {
    /**
     * Shared by all four tests, which find their own sites by id or name.
     */
    private static CloudStandIn cloud;
    /**
     * JUnit makes a new test instance per test method, so each test gets its own host.
     */
    private final ProgramHost host = new ProgramHost();

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = new CloudStandIn().start();
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
    }

    /**
     * Records which of the two final callbacks arrived; sync() waits for either one.
     */
    private static class Outcome extends GetRemoteSitesListener<Activity> {
        boolean done;
        boolean error;

        @Override
        public void onAllSitesDone() {
            done = true;
        }

        @Override
        public void onError() {
            error = true;
        }
    }

    private static Outcome sync() throws InterruptedException {
        Outcome outcome = new Outcome();
        // The TaskCancellation is never cancelled here.
        new RemoteSitesManager(outcome, new TaskCancellation()).syncSitesAsync();
        // Waits up to 20 seconds. The outcome is returned whether done or error was set, and
        // callers assert done.
        MainLooperWait.until(() -> outcome.done || outcome.error, 20000);
        return outcome;
    }

    private static void signIn() {
        // The two strings are stored in order as the token's two parts, which signs the sync's
        // requests.
        String[] token = cloud.grantAccessToken("tester");
        new AuthPrefsHelper().setAccessToken(token[0], token[1]);
    }

    /**
     * Unlike the merge test's helper, this one sets the camera count and gives each camera
     * addresses. Camera i gets local port 8080+i and manual address 192.0.2.(10+i), so the first
     * camera is at 192.0.2.10.
     */
    private static Site storeSite(String siteId, String name, int version, Site.SyncStatus status, String... serials) {
        Site site = new Site(siteId, name, version, status);
        site.setCameraCount(serials.length);
        site.save();
        MyAxisCamera[] cameras = new MyAxisCamera[serials.length];
        for (int i = 0; i < serials.length; i++) {
            cameras[i] = new MyAxisCamera.Builder().serialNumber(serials[i]).name("Camera " + (i + 1))
                    .videoSourceIndex(0).localAddress("127.0.0.1").localPort(8080 + i)
                    .manualAddress("192.0.2." + (10 + i)).manualPort(80).site(site).build();
        }
        MyAxisCamera.save(Arrays.asList(cameras));
        return site;
    }

    /** The sites list's refresh entry; gives the status line once the sync has reported. */
    private TextView refreshOnTheSitesList() {
        // Starts SitesActivity by class name; the false flag is passed as is to ProgramHost.start.
        host.start(new Intent().setClassName(RuntimeEnvironment.getApplication(), SitesActivity.class.getName()), false);
        shadowOf(host.current()).clickMenuItem(R.id.menu_sites_refresh);
        TextView status = host.current().findViewById(R.id.sites_status_text);
        // Advances the host 50 ms at a time, at most 400 times or 20 seconds, until the status
        // line shows. The assert below fails if it never does.
        for (int i = 0; i < 400 && status.getVisibility() != View.VISIBLE; i++) {
            host.pass(50);
        }
        assertEquals(View.VISIBLE, status.getVisibility());
        return status;
    }

    @Test
    public void aSiteAddedOnTheCloudComesDownWithItsCamerasAndDevicesOnARefresh() throws Exception {
        signIn();
        // The first camera carries a tunnel link whose JSON holds an HTTP port and a public key.
        // The second camera is on video source 1.
        CloudSites.Site remote = cloud.sites().add("Boat house",
                new CloudSites.Camera("ACCC8E000011", 0, "Jetty", "192.0.2.20", 80)
                        .link("ACCC8E0E0011", "Tunnel", "{\"HttpPort\":8081,\"PublicKey\":\"AB:CD\"}"),
                new CloudSites.Camera("ACCC8E000012", 1, "Slipway", "192.0.2.21", 80));
        remote.nonCameraDevices.add(new CloudSites.NonCameraDevice("ACCC8E0E0011", "Gateway", "Gateway",
                "192.0.2.30", 8081, 8443));
        // A certificate keyed by camera serial.
        remote.certificates.put("ACCC8E000012", "12:34");

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sites_communication_ok),
                refreshOnTheSitesList().getText().toString());

        ListView list = host.current().findViewById(R.id.sites_list);
        Site site = null;
        // Scans every row and keeps the last one whose site id matches the cloud's id, since the
        // list may show other sites too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Site shown = (Site) list.getAdapter().getItem(i);
            site = String.valueOf(remote.id).equals(shown.getSiteId()) ? shown : site;
        }
        assertNotNull(site);
        assertEquals("Boat house", site.getName());
        assertEquals(Site.SyncStatus.IN_SYNC, site.getSyncStatus());
        assertEquals(2, site.getCameraCount());
        List<MyAxisCamera> cameras = MyAxisCamera.getAll(site);
        assertEquals(2, cameras.size());
        // The order of the cameras is not asserted, so the Slipway camera is picked by name.
        MyAxisCamera slipway = "Slipway".equals(cameras.get(0).getName()) ? cameras.get(0) : cameras.get(1);
        assertEquals("ACCC8E000012", slipway.getSerialNumber());
        assertEquals(1, slipway.getVideoSource());
        assertEquals("192.0.2.21", slipway.getManualAddress());

        android.content.ContentResolver resolver = AccApplication.getContext().getContentResolver();
        NonCameraDevice gateway = new NonCameraDeviceDatabaseReader(resolver).getNonCameraDevice("ACCC8E0E0011");
        assertEquals("192.0.2.30", gateway.getProductAddress());
        assertEquals(8443, gateway.getHttpsPort());
        // One tunnel link for the first camera, from the link given to it on the cloud.
        assertEquals(1, new VideoSourceLinkDatabaseReader(resolver).getTunnelDeviceLinksForCamera("ACCC8E000011").size());
        DevicePublicKeyDatabaseReader keys = new DevicePublicKeyDatabaseReader(resolver);
        assertEquals("12:34", keys.getCertificateForDevice("ACCC8E000012").getPublicKey());
        // The tunnel's key comes with the link.
        assertEquals("AB:CD", keys.getCertificateForDevice("ACCC8E0E0011").getPublicKey());
    }

    @Test
    public void aSiteAddedOnThePhoneIsUploadedWithItsCameras() throws Exception {
        signIn();
        Site added = storeSite(String.valueOf(System.currentTimeMillis()), "Allotment", 1, Site.SyncStatus.ADDED,
                "ACCC8E000021", "ACCC8E000022");

        assertTrue(sync().done);

        // Found by name, since the cloud assigns the id on upload.
        CloudSites.Site remote = cloud.sites().find("Allotment");
        assertNotNull(remote);
        assertEquals(2, remote.cameras.size());
        assertEquals("ACCC8E000021", remote.cameras.get(0).serialNumber);
        assertEquals("192.0.2.10", remote.cameras.get(0).manualAddress);
        // Read by content-provider id, because the upload changes the site id.
        Site local = Site.get(added.getContentProviderId());
        assertEquals(String.valueOf(remote.id), local.getSiteId());
        assertEquals(remote.version, local.getVersion());
        assertEquals(Site.SyncStatus.IN_SYNC, local.getSyncStatus());
        assertEquals(2, MyAxisCamera.getAll(local).size());
    }

    @Test
    public void aSiteRenamedOnThePhoneReplacesTheCloudsCopy() throws Exception {
        signIn();
        CloudSites.Site remote = cloud.sites().add("Garage",
                new CloudSites.Camera("ACCC8E000031", 0, "Door", "192.0.2.40", 80));
        // The first sync brings the cloud's site down, so the phone has it at version 1 to rename.
        assertTrue(sync().done);
        Site local = Site.getFromSiteId(String.valueOf(remote.id));
        local.setSiteName("Workshop");
        // With MODIFIED set, the next sync sends the rename to the cloud as a replace.
        local.setSyncStatus(Site.SyncStatus.MODIFIED);
        local.save();

        assertTrue(sync().done);

        assertEquals("Workshop", cloud.sites().get(remote.id).name);
        // The replace raised the cloud's version from 1 to 2. The phone takes that version and
        // goes back to IN_SYNC.
        assertEquals(2, cloud.sites().get(remote.id).version);
        // The replaced copy still holds the site's camera.
        assertEquals("ACCC8E000031", cloud.sites().get(remote.id).cameras.get(0).serialNumber);
        Site synced = Site.get(local.getContentProviderId());
        assertEquals(2, synced.getVersion());
        assertEquals(Site.SyncStatus.IN_SYNC, synced.getSyncStatus());
    }

    @Test
    public void aRefreshWithoutASignInShowsTheSignInErrorAndKeepsTheLocalSites() throws Exception {
        // With no token, the refresh's sync has no sign-in for its requests.
        new AuthPrefsHelper().removeAccessToken();
        // A SYNC_DISABLED site that has to survive the failed refresh.
        storeSite("1700000000000", "Imported", 1, Site.SyncStatus.SYNC_DISABLED, "ACCC8E000041");

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sites_communication_error),
                refreshOnTheSitesList().getText().toString());
        // Exactly the one stored site is still listed after the failed refresh.
        assertEquals(1, ((ListView) host.current().findViewById(R.id.sites_list)).getAdapter().getCount());
    }
}
