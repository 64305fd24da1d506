package com.dortedex.acc.privacy;

import android.content.Context;

import com.dortedex.acc.AccApplication;

/**
 * The user's data-collection choice, which the privacy screen's switch writes to the
 * "privacy_prefs" file. Collection is off until the user allows it.
 */
public class PrivacyPrefsHelper {
    public static final String DATA_COLLECTION_ALLOWED = "data_collection_allowed";
    private static final String PREFS_NAME = "privacy_prefs";

    private PrivacyPrefsHelper() {
    }

    public static boolean isDataCollectionAllowed() {
        return AccApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(DATA_COLLECTION_ALLOWED, false);
    }
}
