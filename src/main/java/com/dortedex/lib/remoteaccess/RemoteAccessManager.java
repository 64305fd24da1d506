package com.dortedex.lib.remoteaccess;

import android.app.Application;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.notification.NotificationAuthorizationHelper;

import org.json.JSONException;

/**
 * Remote access to devices through the cloud: knows how requests to the cloud are signed and
 * which hosts give the site resource URLs.
 */
public final class RemoteAccessManager {
    private static NotificationAuthorizationHelper oauthHeaderHelper;
    private static String[] siteResourcesHosts = new String[0];
    private static final CertificateManager certificateManager = new CertificateManager();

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
     * Takes the app certificate and device fingerprints of a blob from the cloud into use; a blob
     * that can't be read leaves what was held.
     */
    public static void initWithBlob(String blob) {
        try {
            certificateManager.loadBlobData(blob);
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
