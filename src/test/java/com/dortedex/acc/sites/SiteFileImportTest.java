/*
 * Tests the import of .accs site files. A helper writes the content to the cache directory and
 * starts LocalSiteImportActivity with an ACTION_VIEW intent on the file's URI; the saved Site and
 * MyAxisCamera records are then read back. The tests cover which VIEW intents the package manager
 * resolves to the import screen, which lines of the 1.0 and 2.0 formats become cameras, and the
 * toast shown when a file yields no cameras or has an unknown version.
 */
package com.dortedex.acc.sites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dortedex.acc.LocalSiteImportActivity;
import com.dortedex.acc.R;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.Site;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** The .accs formats: 1.0 and 2.0 lines, the lines each skips, and files that import nothing. */
@RunWith(RobolectricTestRunner.class)
public class SiteFileImportTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The file name without its .accs ending becomes the site's name, so "Office.accs" is found
     * below as "Office".
     */
    private void importFile(String name, String content) throws Exception {
        File file = new File(context.getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        // setup() runs the activity through create, start and resume. The callers read the
        // database right after this returns, so the import has to complete within those lifecycle
        // calls.
        Robolectric.buildActivity(LocalSiteImportActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup();
    }

    /**
     * Finds a saved site by its exact name and fails the test when no site matches.
     */
    private static Site site(String name) {
        for (Site site : Site.getAll()) {
            if (site.getName().equals(name)) {
                return site;
            }
        }
        throw new AssertionError("no site " + name);
    }

    /**
     * Compares the local address, port, video source, serial number and name of one imported
     * camera.
     */
    private static void assertCamera(MyAxisCamera camera, String address, int port, int source, String serial, String name) {
        assertEquals(address, camera.getLocalAddress());
        assertEquals(port, camera.getLocalPort());
        assertEquals(source, camera.getVideoSource());
        assertEquals(serial, camera.getSerialNumber());
        assertEquals(name, camera.getName());
    }

    /** Whether the host's resolution of the intent, which names no class, finds the import screen. */
    private boolean reachesImport(Intent intent) {
        // queryIntentActivities matches the intent against the manifest's intent filters. The
        // check passes if any resolved activity is the import screen.
        return context.getPackageManager().queryIntentActivities(intent, 0).stream()
                .anyMatch(info -> info.activityInfo.name.equals(LocalSiteImportActivity.class.getName()));
    }

    @Test
    public void viewIntentsOfSiteFilesReachTheImportScreen() {
        // File URIs ending in .accs match even when the name holds extra dots, as in
        // "Harbour.Depot.accs".
        assertTrue(reachesImport(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/Download/Harbour.Depot.accs"))));
        assertTrue(reachesImport(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///data/user/0/com.dortedex.acc/cache/Home.accs"))));
        // A content URI typed application/octet-stream reaches the import screen by its .accs
        // path.
        assertTrue(reachesImport(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse("content://mail.example.attachments/7/Home.accs"), "application/octet-stream")));
        // The same kind of file URI with a .txt ending does not resolve to the import screen.
        assertFalse(reachesImport(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/Download/Home.txt"))));
    }

    @Test
    public void versionOneAndTwoLinesBecomeTheSitesCameras() throws Exception {
        // A 1.0 line is address:port;source;serial;name. The line without a port and the line
        // without a name are skipped, so two cameras remain from four lines.
        importFile("Office.accs", "1.0\n"
                + "192.168.0.90:80;0;ACCC8E000001;Entrance\n"
                + "192.168.0.91:8080;1;ACCC8E000002;Yard\n"
                + "192.168.0.92;0;ACCC8E000003;No port\n"
                + "192.168.0.93:80;0;ACCC8E000004\n");
        Site office = site("Office");
        // A site imported from a file is saved with sync disabled.
        assertEquals(Site.SyncStatus.SYNC_DISABLED, office.getSyncStatus());
        List<MyAxisCamera> cameras = MyAxisCamera.getAll(office);
        assertEquals(2, cameras.size());
        assertCamera(cameras.get(0), "192.168.0.90", 80, 0, "ACCC8E000001", "Entrance");
        assertCamera(cameras.get(1), "192.168.0.91", 8080, 1, "ACCC8E000002", "Yard");

        // A 2.0 line adds a device type before the 1.0 fields and an RVP-link field after them.
        // The Recorder line, the "RVP link" line and the line with the non-numeric source "x" are
        // all dropped, which leaves only Door.
        importFile("Shop.accs", "2.0\n"
                + "Camera;192.168.1.90:80;2;ACCC8E000011;Door;No RVP link\n"
                + "Recorder;192.168.1.91:80;0;ACCC8E000012;Recorder;No RVP link\n"
                + "Camera;192.168.1.92:80;0;ACCC8E000013;Linked;RVP link\n"
                + "Camera;192.168.1.93:80;x;ACCC8E000014;Bad source;No RVP link\n");
        List<MyAxisCamera> shop = MyAxisCamera.getAll(site("Shop"));
        assertEquals(1, shop.size());
        assertCamera(shop.get(0), "192.168.1.90", 80, 2, "ACCC8E000011", "Door");
    }

    @Test
    public void fileWithNoCamerasOrAnUnknownVersionShowsTheImportErrorAndCreatesNothing() throws Exception {
        // A 2.0 file whose only line is a Recorder yields no cameras and shows the no-cameras
        // toast.
        importFile("Empty.accs", "2.0\nRecorder;192.168.1.91:80;0;ACCC8E000012;Recorder;No RVP link\n");
        assertEquals(context.getString(R.string.local_site_import_no_cameras_to_import), ShadowToast.getTextOfLatestToast());
        // Version 3.0 shows the file-problem toast even though its one line is a valid 2.0 camera
        // line.
        importFile("Future.accs", "3.0\nCamera;192.168.1.90:80;0;ACCC8E000011;Door;No RVP link\n");
        assertEquals(context.getString(R.string.local_site_import_accs_file_problem), ShadowToast.getTextOfLatestToast());
        // Neither of the two files leaves a site or a camera behind.
        assertTrue(Site.getAll().isEmpty());
        assertTrue(MyAxisCamera.getAllOnAllSites().isEmpty());
    }
}
