/*
 * Static access to a private preferences file that holds the PTZ mode flag and the setting for
 * whether the PTZ info dialog is shown. It also keeps an in-memory flag that limits the dialog to
 * once per process. Listeners registered here observe changes to that same file, which lets a view
 * model react when the PTZ mode key is written.
 */
package com.dortedex.acc.video;

import android.content.SharedPreferences;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.R;

public class PtzPrefsHelper {
    public static final String KEY_SETTING_PTZ_MODE = "setting_ptz_mode";

    private static final String PTZ_PREFS_NAME = "ptz_prefs";
    private static final String SHOW_PTZ_INFO_DIALOG = "show_ptz_info_dialog";

    /**
     * Read from resources once, when the class initialises, so the application context must
     * already be available by then. It applies only until an explicit value is stored.
     */
    private static final boolean SHOW_PTZ_DIALOG_DEFAULT = AccApplication
            .getContext()
            .getResources()
            .getBoolean(R.bool.show_ptz_info_dialog_default);

    // Only kept in memory, so it resets with each new process
    private static boolean hasShownPtzDialogThisSession = false;

    public static void setPtzMode(boolean useDigitalPtz) {
        SharedPreferences prefs = getPrefs();
        // apply updates the in-memory value immediately and writes to disk asynchronously, so
        // usePtz sees the new value right away.
        prefs.edit().putBoolean(KEY_SETTING_PTZ_MODE, useDigitalPtz).apply();
    }

    public static boolean usePtz() {
        SharedPreferences prefs = getPrefs();
        // Defaults to true, so PTZ stays on until setPtzMode(false) has been stored.
        return prefs.getBoolean(KEY_SETTING_PTZ_MODE, true);
    }

    public static void registerPtzPrefsListener(SharedPreferences.OnSharedPreferenceChangeListener prefsListener) {
        SharedPreferences prefs = getPrefs();
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    }

    public static void unregisterterPtzPrefsListener(SharedPreferences.OnSharedPreferenceChangeListener prefsListener) {
        SharedPreferences prefs = getPrefs();
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
    }

    static boolean shouldShowPtzInfoDialog() {
        SharedPreferences prefs = getPrefs();
        // Both conditions must hold: the stored setting allows the dialog, and it has not been
        // shown yet in this process.
        return prefs.getBoolean(SHOW_PTZ_INFO_DIALOG, SHOW_PTZ_DIALOG_DEFAULT) && !hasShownPtzDialogThisSession;
    }

    static void setHasShownPtzDialogThisSession() {
        // After this call, shouldShowPtzInfoDialog returns false until the process restarts,
        // whatever the stored setting says.
        hasShownPtzDialogThisSession = true;
    }

    static void setShouldShowPtzInfoDialog(boolean value) {
        SharedPreferences prefs = getPrefs();
        prefs.edit().putBoolean(SHOW_PTZ_INFO_DIALOG, value).apply();
    }

    private static SharedPreferences getPrefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return AccApplication.getContext().getSharedPreferences(PTZ_PREFS_NAME, 0);
    }

    private PtzPrefsHelper() {

    }
}
