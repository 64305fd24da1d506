/*
 * Stores viewing settings in "settings_prefs": a high-resolution flag that defaults to true and,
 * for each site, four integers for columns and rows in portrait and landscape. getLayout and
 * setLayout build the same four keys through key, so they read and write the same entries.
 */
package com.dortedex.acc.helpers;

import android.content.Context;
import android.content.res.Configuration;

import com.dortedex.lib.multiview.MultiviewLayoutConfig;
import com.dortedex.lib.security.PrefsHelper;

/**
 * The user's viewing settings: high or low video resolution, and each site's multiview layout.
 */
public class SettingsPrefsHelper extends PrefsHelper {
    private static final String PREFS_NAME = "settings_prefs";
    private static final String KEY_USE_HIGH_RESOLUTION = "use_high_resolution";
    /**
     * Filled with the site id, the orientation and the dimension, so site "42" portrait columns
     * becomes "layout_42_portrait_columns".
     */
    private static final String KEY_LAYOUT = "layout_%s_%s_%s";
    private static final int DEFAULT_COLUMNS = 2;
    private static final int DEFAULT_ROWS = 2;

    public SettingsPrefsHelper(Context context) {
        super(context, PREFS_NAME);
    }

    /**
     * High resolution until the user, or a stream too slow for it, turns it off.
     */
    public boolean useHighResolution() {
        return prefs.getBoolean(KEY_USE_HIGH_RESOLUTION, true);
    }

    public void setUseHighResolution(boolean useHighResolution) {
        prefs.edit().putBoolean(KEY_USE_HIGH_RESOLUTION, useHighResolution).apply();
    }

    /**
     * The site's saved layout, or 2x2 in both orientations.
     */
    public MultiviewLayoutConfig getLayout(String siteId) {
        // Each of the four values falls back to 2 on its own, so a site with only some keys stored
        // gets a mix of saved and default values.
        return new MultiviewLayoutConfig(
                prefs.getInt(key(siteId, "portrait", "columns"), DEFAULT_COLUMNS),
                prefs.getInt(key(siteId, "portrait", "rows"), DEFAULT_ROWS),
                prefs.getInt(key(siteId, "landscape", "columns"), DEFAULT_COLUMNS),
                prefs.getInt(key(siteId, "landscape", "rows"), DEFAULT_ROWS));
    }

    public void setLayout(String siteId, MultiviewLayoutConfig layout) {
        // All four values go in one edit, so they are saved together.
        prefs.edit()
                .putInt(key(siteId, "portrait", "columns"), layout.getColumns(Configuration.ORIENTATION_PORTRAIT))
                .putInt(key(siteId, "portrait", "rows"), layout.getRows(Configuration.ORIENTATION_PORTRAIT))
                .putInt(key(siteId, "landscape", "columns"), layout.getColumns(Configuration.ORIENTATION_LANDSCAPE))
                .putInt(key(siteId, "landscape", "rows"), layout.getRows(Configuration.ORIENTATION_LANDSCAPE))
                .apply();
    }

    private static String key(String siteId, String orientation, String dimension) {
        return String.format(KEY_LAYOUT, siteId, orientation, dimension);
    }
}
