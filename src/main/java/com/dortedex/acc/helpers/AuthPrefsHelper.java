/*
 * Stores sign-in data in the "auth_prefs" preferences through PrefsHelper's prefs: the OAuth
 * request token and its secret, the access token and its secret, one password per site id, and the
 * id of the current site. Getters give null for anything never stored. Each token is written and
 * removed together with its secret in one edit, so the two stay in step.
 */
package com.dortedex.acc.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.dortedex.acc.AccApplication;
import com.dortedex.lib.security.PrefsHelper;

/**
 * What the user signed in with: the cloud's OAuth tokens, each site's password and the site in
 * use.
 */
public class AuthPrefsHelper extends PrefsHelper {
    private static final String PREFS_NAME = "auth_prefs";
    private static final String KEY_CURRENT_SITE_ID = "current_site_id";
    /**
     * A site's password key is this prefix followed by the site id, so site "42" is stored under
     * "site_password_42".
     */
    private static final String KEY_SITE_PASSWORD_PREFIX = "site_password_";
    private static final String KEY_REQUEST_TOKEN = "request_token";
    private static final String KEY_REQUEST_TOKEN_SECRET = "request_token_secret";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_ACCESS_TOKEN_SECRET = "access_token_secret";

    public AuthPrefsHelper() {
        // Uses the application context, for callers that have none of their own.
        this(AccApplication.getContext());
    }

    public AuthPrefsHelper(Context context) {
        super(context, PREFS_NAME);
    }

    public String getCurrentSiteId() {
        return prefs.getString(KEY_CURRENT_SITE_ID, null);
    }

    public void setCurrentSiteId(String siteId) {
        prefs.edit().putString(KEY_CURRENT_SITE_ID, siteId).apply();
    }

    public String getSitePassword(String siteId) {
        return prefs.getString(KEY_SITE_PASSWORD_PREFIX + siteId, null);
    }

    public void setSitePassword(String siteId, String password) {
        prefs.edit().putString(KEY_SITE_PASSWORD_PREFIX + siteId, password).apply();
    }

    public boolean removeSitePassword(String siteId) {
        // Unlike the other writes, which use apply, this commits synchronously and returns whether
        // the removal was written.
        return prefs.edit().remove(KEY_SITE_PASSWORD_PREFIX + siteId).commit();
    }

    public String getRequestToken() {
        return prefs.getString(KEY_REQUEST_TOKEN, null);
    }

    public String getRequestTokenSecret() {
        return prefs.getString(KEY_REQUEST_TOKEN_SECRET, null);
    }

    public void setRequestToken(String token, String secret) {
        prefs.edit().putString(KEY_REQUEST_TOKEN, token).putString(KEY_REQUEST_TOKEN_SECRET, secret).apply();
    }

    public void removeRequestToken() {
        prefs.edit().remove(KEY_REQUEST_TOKEN).remove(KEY_REQUEST_TOKEN_SECRET).apply();
    }

    public String getAccessToken() {
        return prefs.getString(KEY_ACCESS_TOKEN, null);
    }

    public String getAccessTokenSecret() {
        return prefs.getString(KEY_ACCESS_TOKEN_SECRET, null);
    }

    public void setAccessToken(String token, String secret) {
        prefs.edit().putString(KEY_ACCESS_TOKEN, token).putString(KEY_ACCESS_TOKEN_SECRET, secret).apply();
    }

    public boolean isAccessTokenStored() {
        // Counts as stored only when both the token and its secret are non-empty; an empty string
        // counts the same as a missing one.
        return !TextUtils.isEmpty(getAccessToken()) && !TextUtils.isEmpty(getAccessTokenSecret());
    }

    public void removeAccessToken() {
        prefs.edit().remove(KEY_ACCESS_TOKEN).remove(KEY_ACCESS_TOKEN_SECRET).apply();
    }

    public boolean isEmpty(String value) {
        return TextUtils.isEmpty(value);
    }
}
