/*
 * Builds the absolute URLs that SiteSyncRestClient signs, each being the service root followed by
 * path segments.
 */
package com.dortedex.acc.sitesync;

import android.net.Uri;

class SiteSyncRestUrlBuilder {
    static String buildGetSitesUrl() {
        return createUrl("sites");
    }

    static String buildGetSiteDetailsUrl(String siteId) {
        return createUrl("sites", siteId);
    }

    /**
     * Segments are appended with appendEncodedPath, so they are not escaped: "sites" and "42" give
     * the root followed by sites/42.
     */
    private static String createUrl(String... paths) {
        Uri.Builder builder = Uri.parse("https://gateway.api.sitesync.example/oauth1-ext/device-repository/v1/").buildUpon();

        for (String next : paths) {
            builder.appendEncodedPath(next);
        }

        return builder.build().toString();
    }
}
