/*
 * Runs three end-to-end remote access cases against a local cloud server and local device servers.
 * The cloud server lives for the whole class, while each test gets fresh tunnel and HTTPS caches
 * and a loopback Wi-Fi host. tearDown stops players, device servers and the relay mapping, then
 * resets RemoteAccessManager. Two tests follow the app's own flow: sign in, refresh the sites
 * list, pick the site, enter its password, wait until every listed camera is connected, then play
 * live video. The HTTPS test instead writes the site, cameras and pinned keys to the database and
 * calls ParamClient directly.
 */
package com.dortedex.acc.remoteaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import com.dortedex.acc.host.ProgramHost;
import com.dortedex.acc.AccApplication;
import com.dortedex.acc.CameraOverviewActivity;
import com.dortedex.acc.R;
import com.dortedex.acc.SitesActivity;
import com.dortedex.acc.data.Camera;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.database.CameraCursorTransformer;
import com.dortedex.acc.database.Contract;
import com.dortedex.acc.database.DevicePublicKeyDatabaseWriter;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.helpers.AuthPrefsHelper;
import com.dortedex.acc.https.DeviceHttpsCache;
import com.dortedex.acc.sitesync.rest.autogen.model.Certificate;
import com.dortedex.acc.sitesync.rest.autogen.model.VideoSourceDetail;
import com.dortedex.acc.tunnel.TunnelCamerasCache;
import com.dortedex.acc.video.live.LiveVideoStreamer;
import com.dortedex.lib.analytics.DataAnalyticsManager;
import com.dortedex.lib.remoteaccess.RemoteAccessManager;
import com.dortedex.lib.remoteaccess.turn.Relay;
import com.dortedex.lib.remoteaccess.turn.tls.CertificateValidator;
import com.dortedex.lib.streaming.player.VideoPlayer;
import com.dortedex.lib.streaming.player.VideoPlayerState;
import com.dortedex.lib.streaming.ui.VideoView;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.param.ParamClient;
import com.dortedex.stubs.cloud.CloudCertificate;
import com.dortedex.stubs.cloud.CloudSites;
import com.dortedex.stubs.cloud.CloudStandIn;
import com.dortedex.stubs.device.DeviceStandIn;
import com.dortedex.stubs.device.TunnelStandIn;
import com.dortedex.stubs.keystore.AndroidKeyStoreProvider;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import bolts.CancellationTokenSource;
import bolts.Task;

/**
 * The three ways a camera job reaches its device, each for a site the cloud gives the phone:
 * through a tunnel device, through the local proxy to the relay, and over HTTPS with a pinned
 * certificate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
public class RemoteAccessTest {
    /**
     * This is the single parameter readProduct asks for; a non-null answer proves the request
     * reached a device and was authorised.
     */
    private static final String PRODUCT = "Brand.ProdNbr";
    /**
     * It serves both as the ACCAdmin password on each camera from startCamera and as the site
     * password typed into the login dialog, so the two always agree.
     */
    private static final String PASSWORD = "site-pass";
    private static CloudStandIn cloud;
    private final ProgramHost host = new ProgramHost();
    /**
     * Every server startCamera creates is stopped in tearDown; camera is kept apart because the
     * HTTPS test starts it without startCamera.
     */
    private final List<DeviceStandIn> started = new ArrayList<>();
    /**
     * Holds the players from playLive, whose streams tearDown stops before the device servers go
     * down.
     */
    private final List<VideoPlayer> players = new ArrayList<>();
    private DeviceStandIn camera;
    private ContentResolver resolver;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = new CloudStandIn().start();
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
    }

    @Before
    public void setUp() throws Exception {
        ProgramHost.onLoopbackWifi();
        AndroidKeyStoreProvider.install();
        resolver = AccApplication.getContext().getContentResolver();
        // The caches are process-wide; each test reads its own database.
        TunnelCamerasCache.setInstance(newInstance(TunnelCamerasCache.class));
        DeviceHttpsCache.setInstance(newInstance(DeviceHttpsCache.class));
    }

    @After
    public void tearDown() {
        players.forEach(VideoPlayer::stopStreamAsync);
        started.forEach(DeviceStandIn::stop);
        if (camera != null) {
            camera.stop();
        }
        // Undoes the relay mapping the local-proxy test registers; every teardown runs this,
        // whether or not that test ran.
        Relay.unregister("ACCC8E000902");
        // Replaces the remote access configuration with an empty JSON object, so the app
        // certificate and fingerprints of the local-proxy test do not carry into later tests.
        RemoteAccessManager.initWithBlob("{}");
    }

    /**
     * Calls the no-argument constructor even when it is private, so each test gets a new cache
     * instance instead of the one an earlier test filled.
     */
    private static <T> T newInstance(Class<T> type) throws Exception {
        Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static Map<String, String> readProduct(VapixDevice device) throws Exception {
        Task<Map<String, String>> task = new ParamClient().getParametersAsync(device,
                new CancellationTokenSource().getToken(), Collections.singleton(PRODUCT));
        // Waits up to 20 s; a faulted task rethrows its own error so callers can inspect the cause
        // chain, as the HTTPS test does for SSLException.
        assertTrue(task.waitForCompletion(20, TimeUnit.SECONDS));
        if (task.isFaulted()) {
            throw task.getError();
        }
        return task.getResult();
    }

    /** A camera stand-in with the site's admin user, its own address closed. */
    private DeviceStandIn startCamera(String serial) throws Exception {
        DeviceStandIn device = new DeviceStandIn().serial(serial);
        device.addUser("ACCAdmin", PASSWORD, "admin");
        // A tunnel device names its cameras' stream profiles after them.
        device.addStreamProfile("ACC_High_" + serial, "", "videocodec=h264&resolution=1920x1080&fps=15");
        device.addStreamProfile("ACC_Low_" + serial, "", "videocodec=h264&resolution=640x360&fps=5");
        started.add(device);
        return device.start();
    }

    /** Sites list → refresh → the site and its password → the overview logs in to every camera. */
    private void logInToTheCloudSite(String name, String... serials) {
        // The cloud returns a token and a secret; storing both signs the app in as remote.user
        // before SitesActivity starts.
        String[] token = cloud.grantAccessToken("remote.user");
        new AuthPrefsHelper().setAccessToken(token[0], token[1]);
        host.start(new Intent().setClassName(RuntimeEnvironment.getApplication(), SitesActivity.class.getName()), false);
        shadowOf(host.current()).clickMenuItem(R.id.menu_sites_refresh);
        ListView list = host.current().findViewById(R.id.sites_list);
        // The refresh is asynchronous, so the list is polled until the site appears; clicking it
        // then opens the password dialog, read through ShadowAlertDialog.
        passUntil(() -> position(list, name) >= 0);
        list.performItemClick(null, position(list, name), 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.sites_login_dialog_password_edit_text)).setText(PASSWORD);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        passUntil(() -> host.current() instanceof CameraOverviewActivity);
        for (String serial : serials) {
            // Each camera is read fresh from the database on every pass and must reach CONNECTED
            // before the caller plays video.
            passUntil(() -> camera(serial).getConnectionStatus() == ConnectionStatus.CONNECTED);
        }
    }

    private static int position(ListView list, String siteName) {
        // Returns -1 while the adapter is unset or the site is not yet listed, which passUntil
        // treats as not reached.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (siteName.equals(((Site) list.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    /** The camera as the overview hands it to the video screen. */
    private Camera camera(String serial) {
        try (Cursor cursor = resolver.query(Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI, null,
                Contract.MY_AXIS_CAMERA.SERIAL_NUMBER + " = ?", new String[]{serial}, null)) {
            // Only the first matching row is read; the joined view is queried so the returned
            // Camera carries runtime fields such as connection status and the mapped address.
            cursor.moveToFirst();
            return CameraCursorTransformer.transform(cursor);
        }
    }

    private String playLive(Camera camera) throws Exception {
        VideoPlayer player = new VideoPlayer(new VideoView(RuntimeEnvironment.getApplication()));
        players.add(player);
        Task<String> url = new LiveVideoStreamer(player, camera, PASSWORD, RuntimeEnvironment.getApplication())
                .startLiveVideoAsync();
        // Finishing the URL task is not enough: the player must also reach PLAYING, which the
        // tunnel and proxy tests back with an RTSP DESCRIBE in the device's log.
        assertTrue(url.waitForCompletion(20, TimeUnit.SECONDS));
        passUntil(() -> player.getState() == VideoPlayerState.PLAYING);
        return url.getResult();
    }

    private void passUntil(BooleanSupplier condition) {
        // Makes at most 600 calls of host.pass(50); the final assertion reports a timeout instead
        // of letting the caller fail later on a stale state.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            host.pass(50);
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    @Test
    public void aSiteBehindATunnelDeviceLogsInAndPlaysLiveVideoThroughIt() throws Exception {
        DeviceStandIn entrance = startCamera("ACCC8E000901");
        DeviceStandIn garden = startCamera("ACCC8E000905");
        try (TunnelStandIn gateway = new TunnelStandIn().camera("ACCC8E000901", entrance.getPort())
                .camera("ACCC8E000905", garden.getPort()).start(9100)) {
            // Both cameras share this link, so the gateway must tell them apart by serial.
            String link = "{\"HttpPort\":" + gateway.getPort() + "}";
            // The cameras' own address answers nothing: only the tunnel reaches them.
            CloudSites.Site site = cloud.sites().add("Cabin",
                    new CloudSites.Camera("ACCC8E000901", 0, "Entrance", "127.0.0.1", 1).link("ACCC8E0E0901", "Tunnel", link),
                    new CloudSites.Camera("ACCC8E000905", 0, "Garden", "127.0.0.1", 1).link("ACCC8E0E0901", "Tunnel", link));
            site.nonCameraDevices.add(new CloudSites.NonCameraDevice("ACCC8E0E0901", "Gateway", "Gateway",
                    "127.0.0.1", gateway.getPort(), 0));

            // Each camera checks the serial it answers with: x-device-id reached the right one.
            logInToTheCloudSite("Cabin", "ACCC8E000901", "ACCC8E000905");
            String url = playLive(camera("ACCC8E000901"));

            // The stream goes to the gateway's port with a streamprofile name starting ACC_, and
            // the device serial is appended as the last query parameter.
            assertTrue(url, url.contains("127.0.0.1:" + gateway.getPort() + "/axis-media/media.amp?streamprofile=ACC_"));
            assertTrue(url.endsWith("&device=ACCC8E000901"));
            assertTrue(gateway.forwarded().stream().anyMatch(r -> r.startsWith("ACCC8E000901 POST /axis-media/media.amp")));
            assertTrue(entrance.requestLog().stream().anyMatch(r -> r.startsWith("RTSP DESCRIBE")));
            // Garden sits behind the same gateway but must see no DESCRIBE, which shows the tunnel
            // forwarded only to the requested serial.
            assertFalse(garden.requestLog().stream().anyMatch(r -> r.startsWith("RTSP DESCRIBE")));
        }
    }

    @Test
    public void aCameraMarkedForRemoteAccessLogsInAndPlaysThroughTheLocalProxy() throws Exception {
        DeviceStandIn porch = startCamera("ACCC8E000902");
        // Maps the serial to the camera's real port for the relay; tearDown removes this mapping.
        Relay.register("ACCC8E000902", porch.getPort());
        // The cloud stand-in's own key store serves as the app certificate and key.
        String appCertificate = Base64.getEncoder().encodeToString(Files.readAllBytes(CloudCertificate.ensure().toPath()));
        // The blob carries the Base64 app certificate, its password and a fingerprint entry for
        // this serial, which marks the camera for remote access.
        cloud.blob("{\"AppCertificate\":\"" + appCertificate + "\",\"AppCertificatePassword\":\"" + CloudCertificate.PASSWORD
                + "\",\"DeviceFingerprints\":{\"ACCC8E000902\":\"ab\"}}");
        cloud.sites().add("Lodge", new CloudSites.Camera("ACCC8E000902", 0, "Porch", "127.0.0.1", 1));
        // Analytics must be on for acc_data_channel_created to be recorded; the check below
        // expects exactly one such event after one login and one stream.
        DataAnalyticsManager.getInstance().enable(true);

        logInToTheCloudSite("Lodge", "ACCC8E000902");
        Camera camera = camera("ACCC8E000902");
        // Remote access rewrites the camera row so the app talks to localhost on the proxy's
        // mapped port, not to the address the cloud listed.
        assertEquals("localhost", camera.getAddress());
        assertEquals(LocalProxyWrapper.getMappedPort(), camera.getPort());
        String url = playLive(camera);

        assertTrue(url, url.contains("@localhost:" + LocalProxyWrapper.getMappedPort() + "/axis-media/media.amp"));
        assertTrue(porch.requestLog().stream().anyMatch(r -> r.startsWith("RTSP DESCRIBE")));
        assertEquals(1, DataAnalyticsManager.getInstance().getLoggedEvents().stream()
                .filter(e -> e.getName().equals("acc_data_channel_created")).count());
    }

    @Test
    public void pinnedHttpsDeviceIsReachedAndOneWithAnotherCertificateRefused() throws Exception {
        // Both devices serve the same certificate, so only the key pinned in the database decides
        // which one is trusted; camera is a field so tearDown stops it, while other is stopped in
        // the finally block.
        camera = new DeviceStandIn().serial("ACCC8E000903").https(CloudCertificate.serverContext()).start();
        DeviceStandIn other = new DeviceStandIn().serial("ACCC8E000904").https(CloudCertificate.serverContext()).start();
        try {
            Site site = new Site("https-site", "HTTPS", 1, Site.SyncStatus.IN_SYNC);
            site.save();
            // Each row stores httpPort 80 and the device's real port as httpsPort, so reaching a
            // device through port 80 below relies on the app using the saved HTTPS port for that
            // serial.
            MyAxisCamera.save(java.util.Arrays.asList(
                    httpsCamera(site, "ACCC8E000903", camera.getPort()), httpsCamera(site, "ACCC8E000904", other.getPort())));
            DevicePublicKeyDatabaseWriter keys = new DevicePublicKeyDatabaseWriter(resolver);
            // Unlike the pin for ACCC8E000903 below, the pin for ACCC8E000904 is not taken from
            // cloudFingerprint().
            keys.insert(new Certificate().serialNumber("ACCC8E000904").publicKey(String.format("%064d", 0)));

            try {
                readProduct(new VapixDevice("127.0.0.1", 80, "root", "pass", "ACCC8E000904"));
                fail("A certificate that is not pinned was trusted");
            } catch (Exception expected) {
                Throwable cause = expected;
                // Climbs the cause chain until it finds an SSLException or reaches the root, so
                // the refusal is accepted however deeply the task wraps it.
                while (cause.getCause() != null && !(cause instanceof javax.net.ssl.SSLException)) {
                    cause = cause.getCause();
                }
                assertTrue(String.valueOf(expected), cause instanceof javax.net.ssl.SSLException);
                // An empty request log shows the handshake failed before any HTTP request reached
                // the device.
                assertTrue(other.requestLog().isEmpty());
            }

            // Pinning the fingerprint of the certificate the devices serve must now let the
            // request through.
            keys.insert(new Certificate().serialNumber("ACCC8E000903").publicKey(cloudFingerprint()));
            assertNotNull(readProduct(new VapixDevice("127.0.0.1", 80, "root", "pass", "ACCC8E000903")).get(PRODUCT));
        } finally {
            other.stop();
        }
    }

    private static MyAxisCamera httpsCamera(Site site, String serial, int httpsPort) {
        return new MyAxisCamera.Builder().fromRestSiteApiCamera(new VideoSourceDetail().cameraSerialNumber(serial)
                .videoSourceIndex(0L).name(serial).videoSourceAddress("127.0.0.1").httpPort(80).httpsPort(httpsPort))
                .site(site).build();
    }

    private static String cloudFingerprint() throws Exception {
        // Loads the PKCS12 trust store with the cloud password and fingerprints its first
        // certificate, the one the test expects serverContext() to present.
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(CloudCertificate.trustStore())) {
            store.load(in, CloudCertificate.PASSWORD.toCharArray());
        }
        return CertificateValidator.getFingerprint((X509Certificate) store.getCertificate(store.aliases().nextElement()));
    }
}
