/*
 * Persists, in its own named preferences file, whether a decision about background-execution
 * restrictions has been made; DoorStationRestrictionDetector skips its background check once this
 * is true.
 */
package com.dortedex.acc.doorstation.permission;

import android.content.Context;

import com.dortedex.lib.security.PrefsHelper;

public class BGExecutionPreferences extends PrefsHelper {

    private static final String SHARED_PREFERENCES_NAME = "com_dortedex_acc_bg_execution_preferences";
    private static final String SHOW_DIALOG_DECISION_KEY = "show_dialog_decision";

    public BGExecutionPreferences(final Context context) {
        super(context, SHARED_PREFERENCES_NAME);
    }

    public void setDecisionMade(final boolean decision) {
        prefs.edit().putBoolean(SHOW_DIALOG_DECISION_KEY, decision).apply();
    }

    public boolean isDecisionMade() {
        // Defaults to false when never written, so the restriction check keeps running until a
        // decision is saved.
        return prefs.getBoolean(SHOW_DIALOG_DECISION_KEY, false);
    }
}
