/*
 * Caches, per device identifier, a pinned HTTPS certificate and an HTTPS port, each filled lazily
 * on the first lookup. Identifiers that the tunnel cache maps to a non-camera device are resolved
 * through that device's serial number and DeviceLink info; other identifiers are treated as
 * cameras. Certificates found in the database are also registered with AccTrustManager so its
 * server check can match them. Misses are cached too, as a placeholder certificate or port 0, so
 * later lookups for that identifier return the same empty result without querying again.
 */
package com.dortedex.acc.https;

import android.content.ContentResolver;
import android.util.Pair;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.NonCameraDevice;
import com.dortedex.acc.database.DevicePublicKeyDatabaseReader;
import com.dortedex.acc.sitesync.rest.autogen.model.Certificate;
import com.dortedex.acc.sitesync.rest.autogen.model.DeviceLink;
import com.dortedex.acc.tunnel.TunnelCamerasCache;
import com.dortedex.lib.log.AxisLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceHttpsCache {
    private final static String JSON_KEY_HTTPS_PORT = "HttpsPort";

    /**
     * Marks a placeholder entry for a device with no stored certificate; syncHttpsCertificate
     * reports such an entry as null.
     */
    private final static String NO_PUBLIC_KEY = "NO_PUBLIC_KEY";
    /**
     * Sentinel meaning no mocked port is set; Integer.MIN_VALUE cannot be a real port number.
     */
    private final static int HTTPS_PORT_NOT_MOCKED = Integer.MIN_VALUE;

    private DevicePublicKeyDatabaseReader devicePublicKeyDatabaseReader;
    /**
     * Each map has its own lock, so certificate and port lookups do not block each other; the lock
     * makes check-then-fill in the public getters atomic, which the concurrent map alone would
     * not.
     */
    private final Map<String, Certificate> certificateMap = new ConcurrentHashMap<>();
    private final Object certificateMapLock = new Object();
    private final Map<String, Integer> httpsPortMap = new ConcurrentHashMap<>();
    private final Object httpsPortMapLock = new Object();

    private int mockedHttpsPort = HTTPS_PORT_NOT_MOCKED;

    private DeviceHttpsCache() {
        ContentResolver contentResolver = AccApplication.getContext().getContentResolver();
        devicePublicKeyDatabaseReader = new DevicePublicKeyDatabaseReader(contentResolver);
    }

    /**
     * Lets a caller supply its own database reader instead of one built from the application
     * context.
     */
    DeviceHttpsCache(DevicePublicKeyDatabaseReader devicePublicKeyDatabaseReader) {
        this.devicePublicKeyDatabaseReader = devicePublicKeyDatabaseReader;
    }

    public static DeviceHttpsCache getInstance() {
        return DeviceHttpsCacheSingleton.INSTANCE;
    }

    public Certificate syncHttpsCertificate(String identifier) {
        if(identifier == null) {
            return null;
        }

        Certificate certificate;
        // addHttpsCertificate runs while this lock is held, so the database read happens under it
        // and its own synchronized block re-enters the same lock.
        synchronized (certificateMapLock) {
            if (!certificateMap.containsKey(identifier)) {
                addHttpsCertificate(identifier);
            }
            certificate = certificateMap.get(identifier);
        }

        // The map always holds this identifier by now, so certificate is non-null; only the
        // placeholder is turned into null.
        return certificate.getPublicKey().equals(NO_PUBLIC_KEY) ? null : certificate;
    }

    public int getHttpsPort(String identifier) {
        if(identifier == null) {
            // Same value that a failed or absent port lookup caches.
            return 0;
        }

        synchronized (httpsPortMapLock) {
            if (!httpsPortMap.containsKey(identifier)) {
                addHttpsPort(identifier);
            }
            return httpsPortMap.get(identifier);
        }
    }

    /**
     * Replaces what getInstance returns, for example with an instance built around another reader.
     */
    public static void setInstance(DeviceHttpsCache instance) {
        DeviceHttpsCacheSingleton.INSTANCE = instance;
    }

    /*
     * Overrides the https port returned for cameras, making it possible to mock HttpsPort queries.
     */
    void setMyAxisCameraHttpsMockedValue(int port) {
        // Only affects identifiers not yet in httpsPortMap and not known to the tunnel cache,
        // since cached ports are returned without being recomputed.
        mockedHttpsPort = port;
    }


    private void addHttpsCertificate(String identifier) {
        Certificate certificate;
        Pair<DeviceLink, NonCameraDevice> nonCameraInfo = TunnelCamerasCache.getInstance().getTunnelCameraInfo(identifier);
        // For a tunnelled non-camera device the database is keyed by that device's serial number;
        // otherwise the identifier itself is used as the serial number.
        String serialNumber = nonCameraInfo != null ? nonCameraInfo.second.getSerialNumber() : identifier;

        certificate = devicePublicKeyDatabaseReader.getCertificateForDevice(serialNumber);

        synchronized (certificateMapLock) {
            if(certificate == null) {
                certificateMap.put(identifier, new Certificate()
                        .serialNumber(serialNumber)
                        .publicKey(NO_PUBLIC_KEY));
            } else {
                AccTrustManager.getInstance().addTrustedCertificate(certificate);
                certificateMap.put(identifier, certificate);
            }
        }
    }

    private void addHttpsPort(String identifier) {
        Integer httpsPort;
        Pair<DeviceLink, NonCameraDevice> nonCameraInfo = TunnelCamerasCache.getInstance().getTunnelCameraInfo(identifier);

        if(nonCameraInfo != null) {
            httpsPort = getHttpsPortForNonCameraDevice(nonCameraInfo.first);
        } else {
            httpsPort = getHttpsPortForCamera(identifier);
        }

        synchronized (httpsPortMapLock) {
            // A null from parsing and a real 0 are both stored as 0, so getHttpsPort never unboxes
            // a null.
            if(httpsPort == null || httpsPort == 0) {
                httpsPortMap.put(identifier, 0);
            } else {
                httpsPortMap.put(identifier, httpsPort);
            }
        }
    }

    private Integer getHttpsPortForNonCameraDevice(DeviceLink deviceLink) {
        Integer httpsPort;
        try {
            // For example info {"HttpsPort":"8443"} gives 8443; invalid JSON, a missing key or a
            // non-numeric value gives null and a logged error.
            httpsPort = Integer.parseInt(new JSONObject(deviceLink.getInfo()).getString(JSON_KEY_HTTPS_PORT));
        } catch (JSONException | NumberFormatException e) {
            httpsPort = null;
            AxisLog.e("Could not extract https port from DeviceLink info: " + deviceLink.getInfo() + ", error: " + e.getMessage());
        }
        return httpsPort;
    }

    private Integer getHttpsPortForCamera(String identifier) {
        return mockedHttpsPort == HTTPS_PORT_NOT_MOCKED
                ? MyAxisCamera.getHttpsPort(identifier)
                : mockedHttpsPort;
    }

    private static final class DeviceHttpsCacheSingleton {
        static DeviceHttpsCache INSTANCE = new DeviceHttpsCache();
    }
}
