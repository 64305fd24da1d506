/*
 * Stores the current Firebase messaging registration token in the app's default shared preferences
 * under a single key.
 */
package com.dortedex.acc.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class FcmTokenPrefsHelper {

    private static final String REGISTRATION_TOKEN = "registrationToken";
    
    private final Context context;

    public FcmTokenPrefsHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns null when no token has been saved, or after resetToken.
     */
    public String getToken() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(REGISTRATION_TOKEN, null);
    }

    public void setToken(String token) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getToken sees the new value.
        sharedPreferences.edit().putString(REGISTRATION_TOKEN, token).apply();
    }

    public void resetToken() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().remove(REGISTRATION_TOKEN).apply();
    }
}
