package com.dortedex.lib.remoteaccess;

import com.dortedex.lib.remoteaccess.accws.AccWsException;
import com.dortedex.lib.remoteaccess.accws.helpers.PKCS12Helper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's remote-access certificate and the fingerprints of the devices it may reach remotely.
 * Both travel to and from the cloud as the blob: {"AppCertificate": .. (the certificate and key,
 * PKCS#12 in Base64), "AppCertificatePassword": .., "DeviceFingerprints": {serial: fingerprint}}.
 */
public class CertificateManager {
    private static final String KEY_APP_CERTIFICATE = "AppCertificate";
    private static final String KEY_DEVICE_FINGERPRINTS = "DeviceFingerprints";
    private static final String KEY_APP_CERTIFICATE_PASSWORD = "AppCertificatePassword";

    private volatile String appCertificate;
    private volatile String appCertificatePassword;
    private final Map<String, String> deviceFingerprints = new ConcurrentHashMap<>();

    public boolean hasAppCertificate() {
        return appCertificate != null;
    }

    /**
     * The app certificate and key as the cloud gave them (PKCS#12, Base64), kept with its password.
     */
    synchronized void setAppCertificate(PKCS12Helper certificateAndKey) {
        appCertificate = certificateAndKey.getPkcs12Base64();
        appCertificatePassword = certificateAndKey.getPassword();
    }

    /**
     * Null when none is held or it can't be read.
     */
    public synchronized PKCS12Helper getAppCertificate() {
        try {
            return appCertificate == null ? null : new PKCS12Helper(appCertificate, appCertificatePassword);
        } catch (AccWsException e) {
            return null;
        }
    }

    /**
     * Null when the device has no stored fingerprint.
     */
    public String getDeviceFingerprint(String serialNumber) {
        return serialNumber == null ? null : deviceFingerprints.get(serialNumber);
    }

    public void storeDeviceFingerprint(String serialNumber, String fingerprint) {
        deviceFingerprints.put(serialNumber, fingerprint);
    }

    public synchronized String getBlobData() {
        try {
            JSONObject blob = new JSONObject();
            blob.put(KEY_APP_CERTIFICATE, appCertificate == null ? JSONObject.NULL : appCertificate);
            blob.put(KEY_DEVICE_FINGERPRINTS, new JSONObject(deviceFingerprints));
            if (appCertificatePassword != null) {
                blob.put(KEY_APP_CERTIFICATE_PASSWORD, appCertificatePassword);
            }
            return blob.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Replaces what is held with the blob's certificate and fingerprints.
     */
    synchronized void loadBlobData(String blobData) throws JSONException {
        if (blobData == null) {
            throw new JSONException("No blob");
        }
        JSONObject blob = new JSONObject(blobData);
        Map<String, String> fingerprints = new ConcurrentHashMap<>();
        JSONObject fingerprintObject = blob.optJSONObject(KEY_DEVICE_FINGERPRINTS);
        if (fingerprintObject != null) {
            for (Iterator<String> serials = fingerprintObject.keys(); serials.hasNext(); ) {
                String serial = serials.next();
                fingerprints.put(serial, fingerprintObject.getString(serial));
            }
        }
        String certificate = blob.isNull(KEY_APP_CERTIFICATE) ? null : blob.getString(KEY_APP_CERTIFICATE);
        String password = blob.optString(KEY_APP_CERTIFICATE_PASSWORD, null);
        if (certificate != null) {
            try {
                new PKCS12Helper(certificate, password);
            } catch (AccWsException e) {
                throw new JSONException("Unreadable app certificate: " + e.getMessage());
            }
        }
        deviceFingerprints.clear();
        deviceFingerprints.putAll(fingerprints);
        appCertificate = certificate;
        appCertificatePassword = password;
    }
}
