/*
 * Shows the privacy preferences from an XML resource, stored in the shared preferences file named
 * privacy_prefs. A click on the data-collection switch turns the analytics manager on or off to
 * match the switch and logs the choice; a click on the EULA entry opens LicensesActivity.
 */
package com.dortedex.acc.privacy;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.dortedex.acc.R;
import com.dortedex.acc.analytics.AnalyticsPrivacyPrefs;
import com.dortedex.acc.licenses.LicensesActivity;
import com.dortedex.lib.analytics.DataAnalyticsManager;

public class PrivacyPreferenceFragment extends PreferenceFragmentCompat {

    public static final String TAG = "PRIVACY_PREFERENCE_FRAGMENT";

    private static final String EULA_PREFERENCE_KEY = "eula_preference";

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Must run before addPreferencesFromResource so the inflated preferences read and write
        // privacy_prefs rather than the default file.
        getPreferenceManager().setSharedPreferencesName("privacy_prefs");
        addPreferencesFromResource(R.xml.preference_screen_privacy);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        String key = preference.getKey();

        if (key.equals(PrivacyPrefsHelper.DATA_COLLECTION_ALLOWED)) {
            // The switch has already toggled when this tree-click callback runs, so isChecked
            // gives the new value.
            SwitchPreferenceCompat privacyPref = (SwitchPreferenceCompat) preference;
            handlePrivacyPref(privacyPref.isChecked());
        } else if (key.equals(EULA_PREFERENCE_KEY)) {
            FragmentActivity activity = getActivity();
            Intent eulaIntent = new Intent(activity, LicensesActivity.class);
            startActivity(eulaIntent);
        }

        // The superclass still receives every click, so its default handling is kept.
        return super.onPreferenceTreeClick(preference);
    }

    private void handlePrivacyPref(boolean optIn) {
        DataAnalyticsManager.getInstance().enable(optIn);
        AnalyticsPrivacyPrefs.logPrivacyPref(optIn);
    }
}
