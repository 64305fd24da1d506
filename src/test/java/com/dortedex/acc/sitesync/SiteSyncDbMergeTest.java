/*
 * Checks how SiteNameCreator picks a free site name and how SiteSyncDbTask.updateSitesAsync merges
 * downloaded sites, cameras, non-camera devices and certificates into the database. The merge test
 * stores five local sites with different versions and sync states, plus one device, and hands the
 * task three cloud sites. It then lets the main looper run until the listener's onSitesUpdatedInDb
 * sets a flag. Only after that does it read the database back and assert, case by case, which
 * sites were kept, replaced, removed, added or renamed.
 */
package com.dortedex.acc.sitesync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.NonCameraDevice;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.database.DevicePublicKeyDatabaseReader;
import com.dortedex.acc.database.NonCameraDeviceDatabaseReader;
import com.dortedex.acc.database.NonCameraDeviceDatabaseWriter;
import com.dortedex.acc.sitesync.rest.autogen.model.Certificate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The merge of downloaded sites into the database (SiteSyncDbTask.updateSitesAsync) and the
 * site-name rule it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class SiteSyncDbMergeTest {

    /**
     * Saves the site before its cameras, which are built against it, one camera per serial.
     */
    private static Site stored(String siteId, String name, int version, Site.SyncStatus status, String... serials) {
        Site site = new Site(siteId, name, version, status);
        site.save();
        MyAxisCamera.save(cameras(site, serials));
        return site;
    }

    /**
     * Builds unsaved cameras, each named after its serial and on video source 0. The downloaded
     * sites in the merge test use these without saving them.
     */
    private static List<MyAxisCamera> cameras(Site site, String... serials) {
        MyAxisCamera[] cameras = new MyAxisCamera[serials.length];
        for (int i = 0; i < serials.length; i++) {
            cameras[i] = new MyAxisCamera.Builder().serialNumber(serials[i]).name(serials[i]).videoSourceIndex(0)
                    .site(site).build();
        }
        return Arrays.asList(cameras);
    }

    private static String[] serialsOf(Site site) {
        // Reloads the site by its site id, so the result reflects the database after the merge
        // rather than the object the test holds. Sorting makes the comparison independent of read
        // order.
        List<MyAxisCamera> cameras = MyAxisCamera.getAll(Site.getFromSiteId(site.getSiteId()));
        String[] serials = new String[cameras.size()];
        for (int i = 0; i < serials.length; i++) {
            serials[i] = cameras.get(i).getSerialNumber();
        }
        Arrays.sort(serials);
        return serials;
    }

    @Test
    public void aDuplicateNameCountsUpFromTheBareName() {
        // The bare name is kept while it is free. Otherwise the suffix counts up from (2) past
        // taken names: with Home and Home (2) taken, the result is Home (3).
        assertEquals("Home", SiteNameCreator.createValidSiteName("Home", Collections.singletonList("Cabin")));
        assertEquals("Home (2)", SiteNameCreator.createValidSiteName("Home", Collections.singletonList("Home")));
        assertEquals("Home (3)", SiteNameCreator.createValidSiteName("Home", Arrays.asList("Home", "Home (2)")));
    }

    @Test
    public void downloadedSitesAreMergedByVersionAndTheLocalOnesKeptUnderFreeNames() throws Exception {
        // Version 3 here against the cloud's version 2 for site id 1.
        Site newerHere = stored("1", "Newer here", 3, Site.SyncStatus.IN_SYNC, "ACCC8E000001");
        // Version 1 here against the cloud's version 2, so this site and its camera are expected
        // to be replaced.
        stored("2", "Older here", 1, Site.SyncStatus.IN_SYNC, "ACCC8E000002");
        // No downloaded site has id 3, so this synced site is expected to be removed.
        stored("3", "Gone", 1, Site.SyncStatus.IN_SYNC, "ACCC8E000003");
        // Added on the phone under the same name as incoming cloud site 4, so it has to move to a
        // free name.
        Site addedHome = stored("1700000000001", "Home", 1, Site.SyncStatus.ADDED, "ACCC8E000005");
        // SYNC_DISABLED and also named Home, yet it is expected to keep that name.
        Site imported = stored("1700000000002", "Home", 1, Site.SyncStatus.SYNC_DISABLED, "ACCC8E000006");
        ContentResolver resolver = AccApplication.getContext().getContentResolver();
        // A device the download does not list; it is expected to be gone after the merge.
        new NonCameraDeviceDatabaseWriter(resolver).insert(Collections.singletonList(
                new NonCameraDevice("ACCC8E0E0009", "192.0.2.9", 80, 443, "Recorder", "Old recorder")));

        // LinkedHashMap keeps the downloaded sites in the order they are put.
        Map<Site, List<MyAxisCamera>> downloaded = new LinkedHashMap<>();
        Site remoteNewer = new Site("1", "Newer there", 2, Site.SyncStatus.IN_SYNC);
        downloaded.put(remoteNewer, cameras(remoteNewer, "ACCC8E000011"));
        Site remoteOlder = new Site("2", "Renamed there", 2, Site.SyncStatus.IN_SYNC);
        downloaded.put(remoteOlder, cameras(remoteOlder, "ACCC8E000021", "ACCC8E000022"));
        Site remoteHome = new Site("4", "Home", 1, Site.SyncStatus.IN_SYNC);
        downloaded.put(remoteHome, cameras(remoteHome, "ACCC8E000004"));
        NonCameraDevice recorder = new NonCameraDevice("ACCC8E0E0001", "192.0.2.30", 80, 443, "Recorder", "Recorder");
        // Keyed by the serial of one of the replaced site's new cameras.
        Certificate certificate = new Certificate().serialNumber("ACCC8E000021").publicKey("AA:BB");

        // A one-element array, so the anonymous listener can set a flag that the lambda below can
        // read.
        boolean[] done = new boolean[1];
        // The null third argument is passed as is. Only onSitesUpdatedInDb matters here; the other
        // two callbacks do nothing.
        new SiteSyncDbTask().updateSitesAsync(downloaded, Collections.singletonList(recorder), null,
                Collections.singletonList(certificate), new DbSitesSyncListener() {
                    @Override
                    public void onSitesUpdatedInDb() {
                        done[0] = true;
                    }

                    @Override
                    public void onAllSitesUpdatedInDb() {
                    }

                    @Override
                    public void onSitesToAddToDbFetched(Map<Site, List<MyAxisCamera>> siteToAddList) {
                    }
                });
        // Lets real time and the looper's clock run for up to 10 seconds until the listener has
        // fired.
        MainLooperWait.until(() -> done[0], 10000);

        // A site the phone has at a newer version stays as it is.
        assertEquals("Newer here", Site.getFromSiteId("1").getName());
        assertTrue(Arrays.equals(new String[] {"ACCC8E000001"}, serialsOf(newerHere)));
        // A newer cloud version replaces the site and its cameras.
        Site replaced = Site.getFromSiteId("2");
        assertEquals("Renamed there", replaced.getName());
        assertEquals(2, replaced.getVersion());
        assertTrue(Arrays.equals(new String[] {"ACCC8E000021", "ACCC8E000022"}, serialsOf(replaced)));
        // A synced site the cloud no longer has is removed, with its cameras.
        assertNull(Site.getFromSiteId("3"));
        for (MyAxisCamera camera : MyAxisCamera.getAllOnAllSites()) {
            assertTrue(!"ACCC8E000003".equals(camera.getSerialNumber()));
        }
        // A new cloud site comes in; the site added on the phone under its name gets a free one.
        assertEquals("Home", Site.getFromSiteId("4").getName());
        // Looked up by content-provider id, which the rename leaves unchanged. The next assert
        // shows the rename keeps the ADDED status.
        assertEquals("Home (2)", Site.get(addedHome.getContentProviderId()).getName());
        assertEquals(Site.SyncStatus.ADDED, Site.get(addedHome.getContentProviderId()).getSyncStatus());
        // An imported site is not synced and keeps its name.
        assertEquals("Home", Site.get(imported.getContentProviderId()).getName());
        // The devices and certificates are the downloaded ones.
        NonCameraDeviceDatabaseReader devices = new NonCameraDeviceDatabaseReader(resolver);
        // The device stored before the merge is gone and only the downloaded one is present.
        assertNull(devices.getNonCameraDevice("ACCC8E0E0009"));
        assertNotNull(devices.getNonCameraDevice("ACCC8E0E0001"));
        assertEquals("AA:BB", new DevicePublicKeyDatabaseReader(resolver).getCertificateForDevice("ACCC8E000021").getPublicKey());
        // Sites 1, 2 and 4 plus the two local Home sites make five, with site 3 removed.
        assertEquals(5, Site.getAll().size());
    }
}
