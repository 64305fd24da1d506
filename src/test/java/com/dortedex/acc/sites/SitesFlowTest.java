package com.dortedex.acc.sites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.dortedex.acc.CameraOverviewActivity;
import com.dortedex.acc.R;
import com.dortedex.acc.SitesActivity;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.database.Contract;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.enums.UserRole;
import com.dortedex.acc.host.ProgramHost;
import com.dortedex.stubs.device.DeviceStandIn;
import com.dortedex.stubs.keystore.AndroidKeyStoreProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Site file → sites list → password → camera overview, which logs in to both cameras. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
public class SitesFlowTest {
    private static final String PASSWORD = "site-pass";
    private DeviceStandIn first;
    private DeviceStandIn second;
    private final ProgramHost host = new ProgramHost();

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreProvider.install();
        first = new DeviceStandIn().serial("ACCC8E000011").start();
        second = new DeviceStandIn().serial("ACCC8E000012").start();
        first.addUser("ACCAdmin", PASSWORD, "admin");
        second.addUser("ACCOperator", PASSWORD, "operator");
    }

    @After
    public void tearDown() {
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
        host.pass(500);
        assertTrue(host.current() instanceof SitesActivity);
        ListView list = host.current().findViewById(R.id.sites_list);
        assertEquals(1, list.getAdapter().getCount());
        Site site = (Site) list.getAdapter().getItem(0);
        assertEquals("Home", site.getName());
        assertEquals(2, MyAxisCamera.getAll(site).size());
        return site;
    }

    private void chooseSite(String password) {
        ListView list = host.current().findViewById(R.id.sites_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.sites_login_dialog_password_edit_text)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.pass(200);
    }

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
        chooseSite(PASSWORD);
        assertTrue(host.current() instanceof CameraOverviewActivity);
    }

    /** Lets time pass (the overview waits for discovery) until the condition holds. */
    private void passUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            host.pass(100);
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    @Test
    public void cameraLoginStoresBothCameras() throws Exception {
        Site site = importSite();
        chooseSite(PASSWORD);
        List<MyAxisCamera> cameras = MyAxisCamera.getAll(site);
        for (MyAxisCamera camera : cameras) {
            long id = camera.getLocalDatabaseId();
            passUntil(() -> column(id, Contract.RUNTIME_CAMERA.CONNECTION_STATUS) == ConnectionStatus.CONNECTED.getValue());
        }
        assertEquals(UserRole.ADMIN.getValue(), column(cameras.get(0).getLocalDatabaseId(), Contract.RUNTIME_CAMERA.USER_ROLE));
        assertEquals(UserRole.OPERATOR.getValue(), column(cameras.get(1).getLocalDatabaseId(), Contract.RUNTIME_CAMERA.USER_ROLE));
    }

    @Test
    public void wrongPasswordGivesTheLoginFailure() throws Exception {
        Site site = importSite();
        chooseSite("wrong");
        long id = MyAxisCamera.getAll(site).get(0).getLocalDatabaseId();
        passUntil(() -> column(id, Contract.RUNTIME_CAMERA.CONNECTION_STATUS) == ConnectionStatus.INVALID_CREDENTIALS.getValue());
    }
}
