package com.dortedex.acc.remoteaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.NonCameraDevice;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.database.DevicePublicKeyDatabaseWriter;
import com.dortedex.acc.database.NonCameraDeviceDatabaseWriter;
import com.dortedex.acc.database.VideoSourceLinkDatabaseWriter;
import com.dortedex.acc.https.DeviceHttpsCache;
import com.dortedex.acc.sitesync.rest.autogen.model.Certificate;
import com.dortedex.acc.sitesync.rest.autogen.model.DeviceLink;
import com.dortedex.acc.sitesync.rest.autogen.model.VideoSourceDetail;
import com.dortedex.acc.tunnel.TunnelCamerasCache;
import com.dortedex.lib.remoteaccess.RemoteAccessManager;
import com.dortedex.lib.remoteaccess.proxy.LocalProxy;
import com.dortedex.lib.remoteaccess.turn.Relay;
import com.dortedex.lib.remoteaccess.turn.tls.CertificateValidator;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.param.ParamClient;
import com.dortedex.stubs.cloud.CloudCertificate;
import com.dortedex.stubs.device.DeviceStandIn;
import com.dortedex.stubs.device.TunnelStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import bolts.CancellationTokenSource;
import bolts.Task;

/**
 * The three ways a camera job reaches its device: through a tunnel device, through the local
 * proxy to the relay, and over HTTPS with a pinned certificate.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteAccessTest {
    private static final String PRODUCT = "Brand.ProdNbr";
    private DeviceStandIn camera;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        resolver = AccApplication.getContext().getContentResolver();
        // The caches are process-wide; each test reads its own database.
        TunnelCamerasCache.setInstance(newInstance(TunnelCamerasCache.class));
        DeviceHttpsCache.setInstance(newInstance(DeviceHttpsCache.class));
    }

    @After
    public void tearDown() {
        if (camera != null) {
            camera.stop();
        }
    }

    private static <T> T newInstance(Class<T> type) throws Exception {
        Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static Map<String, String> readProduct(VapixDevice device) throws Exception {
        Task<Map<String, String>> task = new ParamClient().getParametersAsync(device,
                new CancellationTokenSource().getToken(), Collections.singleton(PRODUCT));
        assertTrue(task.waitForCompletion(20, TimeUnit.SECONDS));
        if (task.isFaulted()) {
            throw task.getError();
        }
        return task.getResult();
    }

    @Test
    public void cameraBehindATunnelDeviceAnswersThroughIt() throws Exception {
        camera = new DeviceStandIn().serial("ACCC8E000901").start();
        try (TunnelStandIn gateway = new TunnelStandIn().camera("ACCC8E000901", camera.getPort()).start(9100)) {
            new NonCameraDeviceDatabaseWriter(resolver).insert(
                    new NonCameraDevice("ACCC8E0E0901", "127.0.0.1", gateway.getPort(), 0, "Recorder", "Gateway"));
            new VideoSourceLinkDatabaseWriter(resolver).insert(new DeviceLink().videoSourceSerialNumber("ACCC8E000901")
                    .videoSourceIndex(0L).nonCameraDeviceSerialNumber("ACCC8E0E0901").type("Tunnel")
                    .info("{\"HttpPort\":" + gateway.getPort() + "}"));

            // The camera's own address answers nothing: only the tunnel reaches it.
            Map<String, String> params = readProduct(new VapixDevice("127.0.0.1", 1, "root", "pass", "ACCC8E000901"));

            assertEquals("M3045-V", params.get(PRODUCT).replace("AXIS ", ""));
            assertTrue(gateway.forwarded().get(0).startsWith("ACCC8E000901 GET /axis-cgi/param.cgi"));
        }
    }

    @Test
    public void cameraMarkedForRemoteAccessAnswersThroughTheLocalProxy() throws Exception {
        camera = new DeviceStandIn().serial("ACCC8E000902").start();
        Relay.register("ACCC8E000902", camera.getPort());
        RemoteAccessManager.initWithBlob("{\"AppCertificate\":\"app\",\"DeviceFingerprints\":{\"ACCC8E000902\":\"ab\"}}");
        assertTrue(RemoteAccessManager.useIce("ACCC8E000902"));
        LocalProxy.startIfNeeded();

        Map<String, String> params = readProduct(
                new VapixDevice("localhost", LocalProxyWrapper.getMappedPort(), "root", "pass", "ACCC8E000902"));

        assertNotNull(params.get(PRODUCT));
        assertFalse(camera.requestLog().isEmpty());
    }

    @Test
    public void pinnedHttpsDeviceIsReachedAndOneWithAnotherCertificateRefused() throws Exception {
        camera = new DeviceStandIn().serial("ACCC8E000903").https(CloudCertificate.serverContext()).start();
        DeviceStandIn other = new DeviceStandIn().serial("ACCC8E000904").https(CloudCertificate.serverContext()).start();
        try {
            Site site = new Site("https-site", "HTTPS", 1, Site.SyncStatus.IN_SYNC);
            site.save();
            MyAxisCamera.save(java.util.Arrays.asList(
                    httpsCamera(site, "ACCC8E000903", camera.getPort()), httpsCamera(site, "ACCC8E000904", other.getPort())));
            DevicePublicKeyDatabaseWriter keys = new DevicePublicKeyDatabaseWriter(resolver);
            keys.insert(new Certificate().serialNumber("ACCC8E000904").publicKey(String.format("%064d", 0)));

            try {
                readProduct(new VapixDevice("127.0.0.1", 80, "root", "pass", "ACCC8E000904"));
                fail("A certificate that is not pinned was trusted");
            } catch (Exception expected) {
                Throwable cause = expected;
                while (cause.getCause() != null && !(cause instanceof javax.net.ssl.SSLException)) {
                    cause = cause.getCause();
                }
                assertTrue(String.valueOf(expected), cause instanceof javax.net.ssl.SSLException);
                assertTrue(other.requestLog().isEmpty());
            }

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
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(CloudCertificate.trustStore())) {
            store.load(in, CloudCertificate.PASSWORD.toCharArray());
        }
        return CertificateValidator.getFingerprint((X509Certificate) store.getCertificate(store.aliases().nextElement()));
    }
}
