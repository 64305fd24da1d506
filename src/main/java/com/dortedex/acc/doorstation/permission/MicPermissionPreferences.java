/*
 * Persists, in a private SharedPreferences file, whether a microphone-permission decision has been
 * made; DoorStationRestrictionDetector stops reporting a needed mic request once it is true.
 */
package com.dortedex.acc.doorstation.permission;

import android.content.Context;
import android.content.SharedPreferences;

public class MicPermissionPreferences {

    private static final String SHARED_PREFERENCES_NAME = "com_dortedex_acc_mic_permission_preferences";
    private static final String PERMISSION_DECISION_KEY = "permission_decision";

    private final SharedPreferences prefs;

    public MicPermissionPreferences(final Context context) {

        prefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void setPermissionDecisionMade(final boolean decision) {

        // apply writes to disk asynchronously but updates the in-memory value at once, so a
        // following read sees the new flag.
        prefs.edit().putBoolean(PERMISSION_DECISION_KEY, decision).apply();
    }

    public boolean isPermissionDecisionMade() {
        // Defaults to false when the key was never written.
        return prefs.getBoolean(PERMISSION_DECISION_KEY, false);
    }

}
