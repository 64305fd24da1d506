package com.dortedex.lib.remoteaccess.accws.data;

/**
 * The cloud's site resource URLs once they are known: the cloud service host and the OAuth host.
 */
public final class SiteResourcesUrlHolder {

    /**
     * Told whenever the URLs change.
     */
    public interface Listener {
        void onSiteResourcesUrlsChanged(String accwsHost, String oauthHost);
    }

    private static String accwsHost;
    private static String oauthHost;
    private static Listener listener;

    private SiteResourcesUrlHolder() {
    }

    public static synchronized void setListener(Listener newListener) {
        listener = newListener;
    }

    public static void setUrls(String newAccwsHost, String newOauthHost) {
        Listener toTell;
        synchronized (SiteResourcesUrlHolder.class) {
            accwsHost = newAccwsHost;
            oauthHost = newOauthHost;
            toTell = listener;
        }
        if (toTell != null) {
            toTell.onSiteResourcesUrlsChanged(newAccwsHost, newOauthHost);
        }
    }

    public static synchronized boolean isReady() {
        return accwsHost != null && oauthHost != null;
    }

    public static synchronized String getAccwsHost() {
        return accwsHost;
    }

    /**
     * The OAuth host followed by the path, "https://oauth.example/oauth/v1.0/authorize" for
     * example.
     */
    public static synchronized String getOauthHostAndUrl(String path) {
        return oauthHost + path;
    }
}
