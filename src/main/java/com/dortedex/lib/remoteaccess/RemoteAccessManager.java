package com.dortedex.lib.remoteaccess;

import android.app.Application;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.notification.NotificationAuthorizationHelper;

/**
 * Remote access to devices through the cloud: knows how requests to the cloud are signed and
 * which hosts give the site resource URLs.
 */
public final class RemoteAccessManager {
    private static NotificationAuthorizationHelper oauthHeaderHelper;
    private static String[] siteResourcesHosts = new String[0];
    private static String blob;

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

    /**
     * Takes the user's remote access blob as the cloud service keeps it.
     */
    public static synchronized void initWithBlob(String newBlob) {
        blob = newBlob;
        AxisLog.d("Remote access blob taken, " + (newBlob == null ? 0 : newBlob.length()) + " characters");
    }
}
