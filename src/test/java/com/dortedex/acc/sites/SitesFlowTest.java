/*
 * Runs the local-sites flow end to end against two DeviceStandIn devices on loopback. A 2.0 site
 * file naming both devices is imported, the site is chosen from the sites list with its password,
 * and the camera overview logs in to both cameras. setUp gives each test fresh serials and one
 * user per device: an admin on the first and an operator on the second, both with the same
 * password. Shared helpers import the site, log in and poll with host.pass until a condition
 * holds. On top of this flow the tests check stored roles, parameters, stream profiles and
 * snapshots, along with wrong-password, log-out, refresh, multiview layout and help paths.
 */
package com.dortedex.acc.sites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dortedex.acc.CameraOverviewActivity;
import com.dortedex.acc.MultiviewActivity;
import com.dortedex.acc.R;
import com.dortedex.acc.SitesActivity;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.database.Contract;
import com.dortedex.acc.database.DeviceParamDatabaseReader;
import com.dortedex.acc.device.model.ModelNameParser;
import com.dortedex.acc.discovery.jmdns.BonjourDiscovery;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.enums.UserRole;
import com.dortedex.acc.handlers.CameraStatusRefreshHandler;
import com.dortedex.acc.helpers.AuthPrefsHelper;
import com.dortedex.acc.helpers.SettingsPrefsHelper;
import com.dortedex.acc.host.ProgramHost;
import com.dortedex.acc.video.streamprofile.StreamProfile;
import com.dortedex.acc.video.streamprofile.StreamProfileDatabaseReader;
import com.dortedex.acc.video.streamprofile.StreamProfileType;
import com.dortedex.lib.media.data.Resolution;
import com.dortedex.lib.multiview.Multiview;
import com.dortedex.lib.multiview.MultiviewLayoutConfig;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.stubs.device.DeviceStandIn;
import com.dortedex.stubs.keystore.AndroidKeyStoreProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Site file → sites list → password → camera overview, which logs in to both cameras. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SitesFlowTest {
    /**
     * Both devices' users have this password, and it is also what the tests type into the site
     * login dialog.
     */
    private static final String PASSWORD = "site-pass";
    /**
     * Seeded from System.nanoTime() with its lowest 16 bits dropped. Each setUp increments it and
     * keeps only the low 16 bits for the serial prefix.
     */
    private static int devicePair = (int) (System.nanoTime() >>> 16);
    private DeviceStandIn first;
    private DeviceStandIn second;
    private final ProgramHost host = new ProgramHost();

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreProvider.install();
        ProgramHost.onLoopbackWifi();
        // New serials each test: Picasso (a process singleton) keeps its snapshots by serial.
        String serial = String.format("ACCC8E%04X", ++devicePair & 0xFFFF);
        first = new DeviceStandIn().serial(serial + "01").start();
        second = new DeviceStandIn().serial(serial + "02").start();
        // The roles differ so that the role stored for each camera can later be told apart.
        first.addUser("ACCAdmin", PASSWORD, "admin");
        second.addUser("ACCOperator", PASSWORD, "operator");
    }

    @After
    public void tearDown() {
        // Both devices are stopped after every test, including the test that already stopped them.
        first.stop();
        second.stop();
    }

    private Site importSite() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Home.accs");
        Files.write(file.toPath(), ("2.0\n"
                + "Camera;127.0.0.1:" + first.getPort() + ";0;" + first.getSerial() + ";Entrance;No RVP link\n"
                + "Camera;127.0.0.1:" + second.getPort() + ";0;" + second.getSerial() + ";Garden;No RVP link\n")
                .getBytes(StandardCharsets.UTF_8));
        host.start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))
                .setClassName(RuntimeEnvironment.getApplication(), "com.dortedex.acc.LocalSiteImportActivity"), false);
        // After half a second the host is expected to show the sites list holding the single site
        // "Home" with two cameras.
        host.pass(500);
        assertTrue(host.current() instanceof SitesActivity);
        ListView list = host.current().findViewById(R.id.sites_list);
        assertEquals(1, list.getAdapter().getCount());
        Site site = (Site) list.getAdapter().getItem(0);
        assertEquals("Home", site.getName());
        assertEquals(2, MyAxisCamera.getAll(site).size());
        return site;
    }

    /** Chooses the sites list's first site and gives the password in its login dialog. */
    public static void chooseSite(ProgramHost host, String password) {
        ListView list = host.current().findViewById(R.id.sites_list);
        // getView builds row 0 so that it can be passed to the click. The click is expected to
        // open an AlertDialog with a password field.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.sites_login_dialog_password_edit_text)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Letting 200 ms pass gives the positive button's handling time to move on before callers
        // read host.current().
        host.pass(200);
    }

    /**
     * Queries the content provider's combined camera and runtime table for the row with this local
     * id, and returns the named column as an int.
     */
    private static int column(long cameraId, String column) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try (Cursor cursor = resolver.query(ContentUris.withAppendedId(Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI, cameraId),
                null, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getInt(cursor.getColumnIndexOrThrow(column));
        }
    }

    @Test
    public void importedSiteOpensTheOverviewWithItsPassword() throws Exception {
        importSite();
        chooseSite(host, PASSWORD);
        assertTrue(host.current() instanceof CameraOverviewActivity);
    }

    /** Lets time pass (the overview waits for discovery) until the condition holds. */
    private void passUntil(BooleanSupplier condition) {
        // Polls at most 600 times at 100 ms, or 60 seconds of host time. The condition is then
        // asserted once more, so a timeout fails with the current activity in the message.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            host.pass(100);
        }
        assertTrue("condition not reached in time: " + host.current(), condition.getAsBoolean());
    }

    /** Imports the site, opens it with its password and waits until both cameras are connected. */
    private Site loggedIn() throws Exception {
        Site site = importSite();
        chooseSite(host, PASSWORD);
        // Waits for each camera in turn until its runtime connection status equals CONNECTED's
        // stored value.
        for (MyAxisCamera camera : MyAxisCamera.getAll(site)) {
            long id = camera.getLocalDatabaseId();
            passUntil(() -> column(id, Contract.RUNTIME_CAMERA.CONNECTION_STATUS) == ConnectionStatus.CONNECTED.getValue());
        }
        return site;
    }

    /** The colour of the middle of the grid cell's image, once it shows a loaded snapshot. */
    private int snapshotColour(int cell) {
        GridView grid = host.current().findViewById(R.id.camera_overview_grid_view);
        // A return of 0 means no loaded snapshot yet, because either the cell is not laid out or
        // its image is not a bitmap; callers keep polling until it changes.
        if (grid.getChildCount() <= cell) {
            return 0;
        }
        ImageView image = grid.getChildAt(cell).findViewById(R.id.camera_status_cell_image_view);
        if (!(image.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Samples the centre pixel and masks off alpha, leaving 0xRRGGBB.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xffffff;
    }

    /**
     * Passes when each of blue, green and red (shifts 0, 8 and 16) is within 8 of the expected
     * value. For example, 0x307A30 against 0x2E7D32 differs by 2, 3 and 2 and passes.
     */
    private static boolean near(int rgb, int expected) {
        for (int shift = 0; shift <= 16; shift += 8) {
            if (Math.abs((rgb >> shift & 0xff) - (expected >> shift & 0xff)) > 8) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void cameraLoginStoresBothCamerasAndShowsTheirSnapshots() throws Exception {
        Site site = loggedIn();
        List<MyAxisCamera> cameras = MyAxisCamera.getAll(site);
        // The test expects getAll to list the cameras in file order, so index 0 is the first
        // device with its admin user and index 1 is the operator.
        assertEquals(UserRole.ADMIN.getValue(), column(cameras.get(0).getLocalDatabaseId(), Contract.RUNTIME_CAMERA.USER_ROLE));
        assertEquals(UserRole.OPERATOR.getValue(), column(cameras.get(1).getLocalDatabaseId(), Contract.RUNTIME_CAMERA.USER_ROLE));
        for (DeviceStandIn device : new DeviceStandIn[]{first, second}) {
            // The model-name parameters read during login are expected in the parameter table
            // under each device's serial.
            assertTrue(new DeviceParamDatabaseReader(RuntimeEnvironment.getApplication().getContentResolver())
                    .fetchParamsMapFromDatabase(device.getSerial(), ModelNameParser.MODEL_NAME_PARAMETERS)
                    .containsValue(device.getModel()));
            // Source 0's low profile is stored as ACC_Low at 640x360, and its high profile as
            // ACC_High.
            StreamProfile low = new StreamProfileDatabaseReader().fetchStreamProfile(device.getSerial(), 0, StreamProfileType.LOW);
            assertEquals("ACC_Low", low.getName());
            assertEquals(new Resolution(640, 360), low.getResolution());
            assertEquals("ACC_High", new StreamProfileDatabaseReader()
                    .fetchStreamProfile(device.getSerial(), 0, StreamProfileType.HIGH).getName());
        }
        // Each cell shows its camera's snapshot (the stand-in's first camera is solid green).
        passUntil(() -> near(snapshotColour(0), 0x2E7D32) && near(snapshotColour(1), 0x2E7D32));
        // Each device's request log must show a snapshot request, so every cell's image was
        // fetched from its own device.
        assertTrue(first.requestLog().stream().anyMatch(line -> line.contains("/jpg/image.cgi")));
        assertTrue(second.requestLog().stream().anyMatch(line -> line.contains("/jpg/image.cgi")));
    }

    @Test
    public void wrongPasswordAndLogOutReturnToTheOneSitesList() throws Exception {
        Site site = importSite();
        // With the wrong password, the first camera's status becomes INVALID_CREDENTIALS before
        // the overview shows its invalid-credentials dialog.
        chooseSite(host, "wrong");
        long id = MyAxisCamera.getAll(site).get(0).getLocalDatabaseId();
        passUntil(() -> column(id, Contract.RUNTIME_CAMERA.CONNECTION_STATUS) == ConnectionStatus.INVALID_CREDENTIALS.getValue());
        passUntil(() -> ShadowAlertDialog.getLatestDialog() instanceof AlertDialog && ShadowAlertDialog.getLatestDialog().isShowing()
                && host.current().getString(R.string.camera_overview_d_log_in_invalid_creds)
                .equals(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString()));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog returns to the sites list, which shows the invalid-credentials
        // status text.
        host.pass(200);
        assertTrue(host.current() instanceof SitesActivity);
        assertEquals(host.current().getString(R.string.sites_connection_invalid_credentials),
                ((TextView) host.current().findViewById(R.id.sites_status_text)).getText().toString());

        chooseSite(host, PASSWORD);
        Activity overview = host.current();
        // Log out is only tried once the site login has finished and a current site id is stored.
        passUntil(() -> new AuthPrefsHelper(overview).getCurrentSiteId() != null);
        shadowOf(overview).clickMenuItem(R.id.menu_log_out);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        passUntil(() -> host.current() instanceof SitesActivity);
        // After log out the status text is hidden, unlike after the failed login.
        assertEquals(View.GONE, host.current().findViewById(R.id.sites_status_text).getVisibility());
        // Pressing back on the sites list leaves no activity, so only one sites list was on the
        // stack.
        host.current().onBackPressed();
        host.pass(200);
        assertNull(host.current());
    }

    @Test
    public void refreshLogsInAgain() throws Exception {
        loggedIn();
        // Login counts are taken before the refresh; both must rise and the grid's content
        // description must report completion.
        long firstLogins = logins(first);
        long secondLogins = logins(second);
        shadowOf(host.current()).clickMenuItem(R.id.menu_refresh);
        GridView grid = host.current().findViewById(R.id.camera_overview_grid_view);
        passUntil(() -> "test_camera_overview_refresh_completed".equals(grid.getContentDescription())
                && logins(first) > firstLogins && logins(second) > secondLogins);
    }

    @Test
    public void refreshWithTheCamerasGoneStaysOnTheOverview() throws Exception {
        loggedIn();
        Activity overview = host.current();
        passUntil(() -> new AuthPrefsHelper(overview).getCurrentSiteId() != null);
        // Both devices go away before the refresh. After completion and a further 500 ms, no
        // disconnected dialog may be showing and the overview must still be current.
        first.stop();
        second.stop();
        shadowOf(overview).clickMenuItem(R.id.menu_refresh);
        GridView grid = overview.findViewById(R.id.camera_overview_grid_view);
        passUntil(() -> "test_camera_overview_refresh_completed".equals(grid.getContentDescription()));
        host.pass(500);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertFalse(dialog != null && dialog.isShowing() && overview.getString(R.string.camera_overview_d_log_in_disconnected)
                .equals(shadowOf(dialog).getMessage().toString()));
        assertTrue(host.current() == overview && !overview.isFinishing());
    }

    @Test
    public void refreshingALocalSiteWithoutCamerasLeavesNoDiscoveryRunning() {
        // A site with no cameras is saved, and its refresh is run directly without any activity.
        // Afterwards Bonjour discovery must not be running.
        Site site = new Site("empty", "Empty", 1, Site.SyncStatus.ADDED);
        site.save();
        new CameraStatusRefreshHandler(site.getContentProviderId(), PASSWORD, new TaskCancellation(),
                RuntimeEnvironment.getApplication(), () -> { }).refreshCamerasAsync(true);
        assertFalse(BonjourDiscovery.isDiscovering());
    }

    /**
     * Each login is counted as one logged request whose line contains the parameter-list call.
     */
    private static long logins(DeviceStandIn device) {
        return device.requestLog().stream().filter(line -> line.contains("/param.cgi?action=list")).count();
    }

    @Test
    public void multiviewShowsBothCamerasAndKeepsTheSitesChangedLayout() throws Exception {
        loggedIn();
        Multiview multiview = openMultiview();
        // The multiview cells follow the site's camera order.
        assertEquals(Arrays.asList("Entrance", "Garden"), cellNames(multiview));

        shadowOf(host.current()).clickMenuItem(R.id.menu_multiview_layout);
        host.pass(100);
        Fragment selector = ((AppCompatActivity) host.current()).getSupportFragmentManager()
                .findFragmentByTag("MULTIVIEW_LAYOUT_SELECTOR_FRAGMENT");
        // the cell in the second row, first column is a 1x2 grid
        ViewGroup cells = selector.requireView().findViewById(com.dortedex.lib.multiview.R.id.layout_selector_grid);
        ((ViewGroup) cells.getChildAt(1)).getChildAt(0).performClick();
        selector.requireView().findViewById(com.dortedex.lib.multiview.R.id.layout_selector_save).performClick();
        host.pass(100);

        // Home leads back to the overview. Reopening multiview must use the saved layout, so the
        // first cell fills the width and half the height.
        shadowOf(host.current()).clickMenuItem(android.R.id.home);
        host.pass(200);
        assertTrue(host.current() instanceof CameraOverviewActivity);
        multiview = openMultiview();
        View cell = multiview.getChildAt(0);
        assertEquals(multiview.getWidth(), cell.getWidth());
        assertEquals(multiview.getHeight() / 2, cell.getHeight());
    }

    @Test
    public void aLayoutChosenBeforeTheDeviceTurnsIsSavedForTheOrientationItWasChosenIn() throws Exception {
        Site site = loggedIn();
        openMultiview();
        // The layout from before the change is kept so that its landscape values can be compared
        // afterwards.
        MultiviewLayoutConfig before = new SettingsPrefsHelper(host.current()).getLayout(site.getContentProviderId());
        shadowOf(host.current()).clickMenuItem(R.id.menu_multiview_layout);
        host.pass(100);
        // the cell in the second row, first column is a 1x2 grid, chosen in portrait
        ViewGroup cells = layoutSelector().requireView().findViewById(com.dortedex.lib.multiview.R.id.layout_selector_grid);
        ((ViewGroup) cells.getChildAt(1)).getChildAt(0).performClick();
        // The rotation falls between choosing and saving, so the selector is looked up again from
        // the current activity.
        host.rotate("+land");
        host.pass(100);
        layoutSelector().requireView().findViewById(com.dortedex.lib.multiview.R.id.layout_selector_save).performClick();

        // The portrait layout takes the choice of 1 column and 2 rows, while the landscape layout
        // is unchanged.
        MultiviewLayoutConfig saved = new SettingsPrefsHelper(host.current()).getLayout(site.getContentProviderId());
        assertEquals(1, saved.getColumns(Configuration.ORIENTATION_PORTRAIT));
        assertEquals(2, saved.getRows(Configuration.ORIENTATION_PORTRAIT));
        assertEquals(before.getColumns(Configuration.ORIENTATION_LANDSCAPE), saved.getColumns(Configuration.ORIENTATION_LANDSCAPE));
        assertEquals(before.getRows(Configuration.ORIENTATION_LANDSCAPE), saved.getRows(Configuration.ORIENTATION_LANDSCAPE));
    }

    private Fragment layoutSelector() {
        return ((AppCompatActivity) host.current()).getSupportFragmentManager()
                .findFragmentByTag("MULTIVIEW_LAYOUT_SELECTOR_FRAGMENT");
    }

    /**
     * Opens multiview from the overview's menu, lets 300 ms pass and returns its Multiview view.
     */
    private Multiview openMultiview() {
        shadowOf(host.current()).clickMenuItem(R.id.menu_multiview);
        host.pass(300);
        assertTrue(host.current() instanceof MultiviewActivity);
        return host.current().findViewById(R.id.multiview);
    }

    /**
     * Reads each cell's name label in child order.
     */
    private static List<String> cellNames(Multiview multiview) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < multiview.getChildCount(); i++) {
            TextView name = multiview.getChildAt(i).findViewById(com.dortedex.lib.multiview.R.id.multiview_cell_name);
            names.add(name.getText().toString());
        }
        return names;
    }

    @Test
    public void helpOpensTheSupportPageAndLogOutReturnsToTheSitesList() throws Exception {
        Site site = loggedIn();
        Activity overview = host.current();
        // The site login ends (and the site becomes the current one) after the cameras connect.
        passUntil(() -> new AuthPrefsHelper(overview).getCurrentSiteId() != null);
        shadowOf(overview).clickMenuItem(R.id.menu_help);
        // getNextStartedActivity takes the help intent off Robolectric's queue.
        Intent help = shadowOf(overview).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://www.vendor.example/products/camera-app/support", help.getDataString());

        shadowOf(overview).clickMenuItem(R.id.menu_log_out);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        passUntil(() -> host.current() instanceof SitesActivity);
        // Log out also removes the stored password for this site.
        assertNull(new AuthPrefsHelper(overview).getSitePassword(site.getContentProviderId()));
    }
}
