package com.dortedex.acc.connectionconfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ContentResolver;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.data.Camera;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.NonCameraDevice;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.data.User;
import com.dortedex.acc.database.DevicePublicKeyDatabaseWriter;
import com.dortedex.acc.database.NonCameraDeviceDatabaseWriter;
import com.dortedex.acc.database.VideoSourceLinkDatabaseWriter;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.enums.UserRole;
import com.dortedex.acc.https.AccTrustManager;
import com.dortedex.acc.https.DeviceHttpsCache;
import com.dortedex.acc.sitesync.rest.autogen.model.Certificate;
import com.dortedex.acc.sitesync.rest.autogen.model.DeviceLink;
import com.dortedex.acc.tunnel.TunnelCamerasCache;
import com.dortedex.acc.video.VideoUrlHelper;
import com.dortedex.lib.remoteaccess.proxy.LocalProxy;
import com.dortedex.lib.remoteaccess.turn.tls.CertificateValidator;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.configuration.VapixGlobalConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;

import bolts.CancellationTokenSource;

/**
 * The rules every camera request rests on, as the application sets them up: the URLs of tunnel,
 * HTTPS and remote cameras, the headers naming the device a tunnel or the local proxy passes a
 * request to, and the pinned certificate fingerprints.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionRulesTest {
    private static final String TUNNEL_CAMERA = "ACCC8E000001";
    private static final String HTTPS_TUNNEL_CAMERA = "ACCC8E000002";
    private static final String HTTPS_CAMERA = "ACCC8E000003";
    private static final String GATEWAY = "ACCC8E0E0001";
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        resolver = AccApplication.getContext().getContentResolver();
        TunnelCamerasCache.setInstance(newInstance(TunnelCamerasCache.class));
        DeviceHttpsCache.setInstance(newInstance(DeviceHttpsCache.class));
        new NonCameraDeviceDatabaseWriter(resolver).insert(new NonCameraDevice(GATEWAY, "10.0.0.9", 8081, 8443, "Recorder", "Gateway"));
        link(TUNNEL_CAMERA, "{\"HttpPort\":8081}");
        link(HTTPS_TUNNEL_CAMERA, "{\"HttpPort\":8081,\"HttpsPort\":8443}");
        Site site = new Site("rules", "Rules", 1, Site.SyncStatus.IN_SYNC);
        site.save();
        MyAxisCamera.save(Collections.singletonList(new MyAxisCamera.Builder().fromRestSiteApiCamera(
                new com.dortedex.acc.sitesync.rest.autogen.model.VideoSourceDetail().cameraSerialNumber(HTTPS_CAMERA)
                        .videoSourceIndex(0L).name("Gate").videoSourceAddress("10.0.0.6").httpPort(80).httpsPort(443))
                .site(site).build()));
        LocalProxy.startIfNeeded();
    }

    private static <T> T newInstance(Class<T> type) throws Exception {
        Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private void link(String camera, String info) {
        new VideoSourceLinkDatabaseWriter(resolver).insert(new DeviceLink().videoSourceSerialNumber(camera)
                .videoSourceIndex(0L).nonCameraDeviceSerialNumber(GATEWAY).type("Tunnel").info(info));
    }

    private static String rewrite(String url, String serial) throws Exception {
        return VapixGlobalConfig.getUrlConfiguration()
                .configureUrl(new URL(url), new VapixDevice("10.0.0.5", 80, "root", "pass", serial)).toString();
    }

    private static HttpURLConnection configure(String url, String serial) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        VapixGlobalConfig.getConnectionConfiguration().customConfiguration(connection,
                new VapixDevice("10.0.0.5", 80, "root", "pass", serial), new CancellationTokenSource().getToken());
        return connection;
    }

    private static String proxy() {
        return "http://localhost:" + LocalProxy.getMappedPort();
    }

    @Test
    public void tunnelAndHttpsCamerasUrlsAreRewrittenAndRemoteOnesLeftAsTheyAre() throws Exception {
        String cgi = "/axis-cgi/param.cgi?action=list";
        assertEquals("http://10.0.0.9:8081" + cgi, rewrite("http://10.0.0.5:80" + cgi, TUNNEL_CAMERA));
        assertEquals("https://10.0.0.9:8443" + cgi, rewrite("http://10.0.0.5:80" + cgi, HTTPS_TUNNEL_CAMERA));
        assertEquals("https://10.0.0.6:443" + cgi, rewrite("http://10.0.0.6:80" + cgi, HTTPS_CAMERA));
        assertEquals(proxy() + cgi, rewrite(proxy() + cgi, HTTPS_CAMERA));
        assertEquals("http://10.0.0.7:80" + cgi, rewrite("http://10.0.0.7:80" + cgi, "ACCC8E000004"));

        // A tunnel camera's stream: its own profile, the gateway, and the camera named in the query.
        Camera camera = new Camera(TUNNEL_CAMERA, "Entrance", "10.0.0.5", 80, ConnectionStatus.CONNECTED, 0, 1);
        User user = new User();
        user.setRole(UserRole.ADMIN);
        camera.setUser(user);
        assertEquals("rtsp://ACCAdmin:pass@10.0.0.9:8081/axis-media/media.amp?streamprofile=ACC_Low_" + TUNNEL_CAMERA
                        + "&Axis-Orig-Sw=true&device=" + TUNNEL_CAMERA,
                new VideoUrlHelper(camera, "pass").getRtspLiveUrl("ACC_Low").toString());
    }

    @Test
    public void httpsCameraOnAFiveDigitHttpPortIsReachedOnItsHttpsPort() throws Exception {
        String cgi = "/axis-cgi/param.cgi?action=list";
        assertEquals("https://10.0.0.6:443" + cgi, rewrite("http://10.0.0.6:10080" + cgi, HTTPS_CAMERA));
    }

    @Test
    public void headersNameTheTunnelledCameraAndTheDeviceTheLocalProxyReaches() throws Exception {
        HttpURLConnection direct = configure("http://10.0.0.9:8081/axis-cgi/param.cgi", TUNNEL_CAMERA);
        assertEquals(TUNNEL_CAMERA, direct.getRequestProperty("x-device-id"));
        assertNull(direct.getRequestProperty("x-remote-device-id"));

        // Through the proxy, the relay reaches the gateway, which passes the request on.
        HttpURLConnection tunnelled = configure(proxy() + "/axis-cgi/param.cgi", TUNNEL_CAMERA);
        assertEquals(GATEWAY, tunnelled.getRequestProperty("x-remote-device-id"));
        assertEquals(TUNNEL_CAMERA, tunnelled.getRequestProperty("x-device-id"));

        HttpURLConnection remote = configure(proxy() + "/axis-cgi/param.cgi", HTTPS_CAMERA);
        assertEquals(HTTPS_CAMERA, remote.getRequestProperty("x-remote-device-id"));
        assertNull(remote.getRequestProperty("x-device-id"));

        // The player's stream requests carry the same device.
        Camera camera = new Camera(TUNNEL_CAMERA, "Entrance", "localhost", LocalProxy.getMappedPort(),
                ConnectionStatus.CONNECTED, 0, 1);
        assertEquals(GATEWAY, new VideoUrlHelper(camera, "pass")
                .getAdditionalHeaders("rtsp://localhost:" + LocalProxy.getMappedPort() + "/axis-media/media.amp")
                .get("x-remote-device-id"));
    }

    @Test
    public void aServerIsTrustedOnlyWhenACertificateOfItsChainIsPinned() throws Exception {
        // Two certificates that no other test pins: the JDK's first two authorities.
        KeyStore authorities = KeyStore.getInstance(KeyStore.getDefaultType());
        try (FileInputStream in = new FileInputStream(new File(System.getProperty("java.home"), "lib/security/cacerts"))) {
            authorities.load(in, "changeit".toCharArray());
        }
        List<String> aliases = Collections.list(authorities.aliases());
        X509Certificate pinned = (X509Certificate) authorities.getCertificate(aliases.get(0));
        X509Certificate other = (X509Certificate) authorities.getCertificate(aliases.get(1));
        AccTrustManager trust = AccTrustManager.getInstance();
        new DevicePublicKeyDatabaseWriter(resolver).insert(
                new Certificate().serialNumber("ACCC8E000005").publicKey(CertificateValidator.getFingerprint(pinned)));

        trust.checkServerTrusted(new X509Certificate[]{other, pinned}, "RSA");
        assertRefused(trust, new X509Certificate[]{other});
        assertRefused(trust, new X509Certificate[0]);
    }

    private static void assertRefused(AccTrustManager trust, X509Certificate[] chain) {
        try {
            trust.checkServerTrusted(chain, "RSA");
            fail("A chain without a pinned certificate was trusted");
        } catch (CertificateException expected) {
            // Refused.
        }
    }
}
