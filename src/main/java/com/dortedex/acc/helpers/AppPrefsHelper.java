package com.dortedex.acc.helpers;

import android.content.Context;

import com.dortedex.lib.security.PrefsHelper;

/**
 * What the app remembers of itself, such as the version code it last ran as.
 */
public class AppPrefsHelper extends PrefsHelper {
    private static final String PREFS_NAME = "app_prefs";
    private static final String KEY_VERSION_CODE = "version_code";

    public AppPrefsHelper(Context context) {
        super(context, PREFS_NAME);
    }

    /**
     * 0 before any version code is stored.
     */
    public int getVersionCode() {
        return prefs.getInt(KEY_VERSION_CODE, 0);
    }

    public void setVersionCode(int versionCode) {
        prefs.edit().putInt(KEY_VERSION_CODE, versionCode).apply();
    }
}
