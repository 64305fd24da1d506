package com.dortedex.acc.remoteaccess;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder;

/**
 * Keeps the site resource URLs across restarts: on start it puts the stored URLs in
 * SiteResourcesUrlHolder, and it stores the URLs again whenever the holder gets new ones.
 */
public class SiteResourcesUrlStorageSynchronizer {
    private static final String PREFS_NAME = "site_resources_prefs";
    private static final String KEY_ACCWS_HOST = "accws_host";
    private static final String KEY_OAUTH_HOST = "oauth_host";

    public void start(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String accwsHost = prefs.getString(KEY_ACCWS_HOST, null);
        String oauthHost = prefs.getString(KEY_OAUTH_HOST, null);
        if (accwsHost != null && oauthHost != null) {
            SiteResourcesUrlHolder.setUrls(accwsHost, oauthHost);
        }
        SiteResourcesUrlHolder.setListener(new SiteResourcesUrlHolder.Listener() {
            @Override
            public void onSiteResourcesUrlsChanged(String accwsHost, String oauthHost) {
                prefs.edit().putString(KEY_ACCWS_HOST, accwsHost).putString(KEY_OAUTH_HOST, oauthHost).apply();
            }
        });
    }
}
