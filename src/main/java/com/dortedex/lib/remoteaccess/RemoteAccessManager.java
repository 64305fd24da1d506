package com.dortedex.lib.remoteaccess;

import android.app.Application;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.notification.NotificationAuthorizationHelper;

import com.dortedex.lib.remoteaccess.accws.helpers.PKCS12Helper;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

/**
 * Remote access to devices through the cloud: knows how requests to the cloud are signed and
 * which hosts give the site resource URLs.
 */
public final class RemoteAccessManager {
    private static NotificationAuthorizationHelper oauthHeaderHelper;
    private static String[] siteResourcesHosts = new String[0];
    private static final CertificateManager certificateManager = new CertificateManager();
    private static volatile SHA512WithRSAHelper sha512WithRSAHelper;
    private static volatile Long blobDate;

    private RemoteAccessManager() {
    }

    public static synchronized void start(NotificationAuthorizationHelper authorizationHelper, Application app,
                                          String[] hosts) {
        oauthHeaderHelper = authorizationHelper;
        siteResourcesHosts = hosts.clone();
        AxisLog.d("Remote access started with " + hosts.length + " site resource hosts");
    }

    public static synchronized NotificationAuthorizationHelper getOauthHeaderHelper() {
        return oauthHeaderHelper;
    }

    public static synchronized String[] getSiteResourcesHosts() {
        return siteResourcesHosts.clone();
    }

    public static CertificateManager getCertificateManager() {
        return certificateManager;
    }

    /**
     * The signer with the app certificate's key; null while the app has no certificate.
     */
    public static SHA512WithRSAHelper getSHA512WithRSAHelper() {
        return sha512WithRSAHelper;
    }

    /**
     * The date the cloud gave the blob last read or saved; null when there was none.
     */
    public static Long getBlobDate() {
        return blobDate;
    }

    public static void setBlobDate(Long date) {
        blobDate = date;
    }

    /**
     * Takes a new app certificate and key from the cloud into use, with the device fingerprints
     * given.
     */
    public static synchronized void initCertificateAndSHAHelper(PKCS12Helper certificateAndKey,
                                                                HashMap<String, String> deviceFingerprints) {
        certificateManager.setAppCertificate(certificateAndKey);
        for (Map.Entry<String, String> entry : deviceFingerprints.entrySet()) {
            certificateManager.storeDeviceFingerprint(entry.getKey(), entry.getValue());
        }
        sha512WithRSAHelper = new SHA512WithRSAHelper(certificateAndKey.getPrivateKey());
    }

    /**
     * Takes the app certificate and device fingerprints of a blob from the cloud into use; a blob
     * that can't be read leaves what was held.
     */
    public static synchronized void initWithBlob(String blob) {
        try {
            certificateManager.loadBlobData(blob);
            PKCS12Helper certificateAndKey = certificateManager.getAppCertificate();
            sha512WithRSAHelper = certificateAndKey == null ? null : new SHA512WithRSAHelper(certificateAndKey.getPrivateKey());
        } catch (JSONException e) {
            AxisLog.e("Could not read the remote access blob", e);
        }
    }

    /**
     * A device is reached remotely (ICE through the relay) when the app has its certificate and
     * knows the device's fingerprint.
     */
    public static boolean useIce(String serialNumber) {
        return certificateManager.hasAppCertificate() && certificateManager.getDeviceFingerprint(serialNumber) != null;
    }

    /**
     * A hint that a connection to the device is about to be needed.
     */
    public static void optimizeConnectionSetupTime(String serialNumber) {
        AxisLog.d("Remote connection to " + serialNumber + " requested ahead of use");
    }
}
