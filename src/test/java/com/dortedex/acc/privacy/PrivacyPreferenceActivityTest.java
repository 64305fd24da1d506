/*
 * Drives the privacy settings screen under Robolectric in a fixed phone-sized portrait
 * configuration. The first test toggles the data-collection switch, checks which clicks log an
 * analytics event, and checks that the choice survives destroying and rebuilding the activity. The
 * second test opens the licences entry through ProgramHost and checks the WebView and its raw HTML
 * resource. The helpers share one path: start builds and idles the activity, fragment finds the
 * preference fragment by tag, and row returns a laid-out list row by adapter position.
 */
package com.dortedex.acc.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.preference.SwitchPreferenceCompat;

import com.dortedex.acc.R;
import com.dortedex.acc.host.ProgramHost;
import com.dortedex.acc.licenses.LicensesActivity;
import com.dortedex.lib.analytics.DataAnalyticsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
public class PrivacyPreferenceActivityTest {
    /**
     * These are adapter positions in the preference list, with the switch first and the licence
     * entry second; row() reads them only after the list is laid out.
     */
    private static final int SWITCH_ROW = 0;
    private static final int EULA_ROW = 1;

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This is a process-wide instance, so event counts are compared with the count taken before
     * the clicks, not with zero.
     */
    private final DataAnalyticsManager analytics = DataAnalyticsManager.getInstance();

    @Test
    public void theSwitchGatesTheAnalyticsLogAndIsKeptAcrossARestart() {
        ActivityController<PrivacyPreferenceActivity> controller = start();
        PrivacyPreferenceFragment fragment = fragment(controller);
        assertFalse(dataCollectionSwitch(fragment).isChecked());

        // Click one turns the switch on and must log exactly one acc_opt_in event; click two turns
        // it off and must log nothing; click three turns it back on before the restart.
        int logged = analytics.getLoggedEvents().size();
        row(fragment, SWITCH_ROW).performClick();
        List<DataAnalyticsManager.LoggedEvent> events = analytics.getLoggedEvents();
        assertEquals(logged + 1, events.size());
        assertEquals("acc_opt_in", events.get(events.size() - 1).getName());

        row(fragment, SWITCH_ROW).performClick();
        assertEquals(logged + 1, analytics.getLoggedEvents().size());

        row(fragment, SWITCH_ROW).performClick();
        // A fresh activity from start() must read the stored value, so the check shows persistence
        // rather than in-memory state.
        controller.pause().stop().destroy();
        assertTrue(dataCollectionSwitch(fragment(start())).isChecked());
        // What the application reads at its next start.
        assertTrue(PrivacyPrefsHelper.isDataCollectionAllowed());
    }

    @Test
    public void theLicencesEntryOpensTheLicencesScreenShowingItsPage() throws Exception {
        ProgramHost host = new ProgramHost();
        PrivacyPreferenceActivity privacy = (PrivacyPreferenceActivity) host.start(PrivacyPreferenceActivity.getStartIntent(context), false);
        host.pass(50);
        row((PrivacyPreferenceFragment) privacy.getSupportFragmentManager()
                .findFragmentByTag(PrivacyPreferenceFragment.TAG), EULA_ROW).performClick();
        host.pass(50);

        LicensesActivity licences = (LicensesActivity) host.current();
        WebView page = licences.findViewById(R.id.licenses_content);
        assertTrue(page.isShown());
        assertEquals("file:///android_res/raw/licenses.html", shadowOf(page).getLastLoadedUrl());
        try (InputStream html = context.getResources().openRawResource(R.raw.licenses)) {
            assertTrue(new String(html.readAllBytes(), StandardCharsets.UTF_8).contains("<html>"));
        }
    }

    private ActivityController<PrivacyPreferenceActivity> start() {
        ActivityController<PrivacyPreferenceActivity> controller = Robolectric
                .buildActivity(PrivacyPreferenceActivity.class, PrivacyPreferenceActivity.getStartIntent(context))
                .setup();
        // setup() runs create, start and resume, but the fragment and its list are filled on the
        // main looper; idling it makes findFragmentByTag and the view holders available.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static PrivacyPreferenceFragment fragment(ActivityController<PrivacyPreferenceActivity> controller) {
        return (PrivacyPreferenceFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(PrivacyPreferenceFragment.TAG);
    }

    private static SwitchPreferenceCompat dataCollectionSwitch(PrivacyPreferenceFragment fragment) {
        return fragment.findPreference(PrivacyPrefsHelper.DATA_COLLECTION_ALLOWED);
    }

    private static View row(PrivacyPreferenceFragment fragment, int position) {
        // findViewHolderForAdapterPosition returns null for a row not yet laid out, so callers
        // must first idle the looper or pass host time.
        View row = fragment.getListView().findViewHolderForAdapterPosition(position).itemView;
        assertTrue(row.isShown());
        return row;
    }
}
