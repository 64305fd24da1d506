package com.dortedex.acc;

/**
 * The cloud hosts the app starts from.
 */
public final class UrlConstants {
    /**
     * Asked in turn for the site resource URLs (the cloud service and OAuth hosts).
     */
    public static final String[] ACC_WS_SITE_RESOURCES_HOSTS = {
            "https://accws.sitesync.example",
            "https://accws2.sitesync.example"
    };

    private UrlConstants() {
    }
}
