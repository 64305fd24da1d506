package com.dortedex.acc.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.preference.SwitchPreferenceCompat;

import com.dortedex.acc.licenses.LicensesActivity;
import com.dortedex.lib.analytics.DataAnalyticsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
public class PrivacyPreferenceActivityTest {
    private static final int SWITCH_ROW = 0;
    private static final int EULA_ROW = 1;

    private final Context context = RuntimeEnvironment.getApplication();
    private final DataAnalyticsManager analytics = DataAnalyticsManager.getInstance();

    @Test
    public void theSwitchGatesTheAnalyticsLogAndIsKeptAcrossARestart() {
        ActivityController<PrivacyPreferenceActivity> controller = start();
        PrivacyPreferenceFragment fragment = fragment(controller);
        assertFalse(dataCollectionSwitch(fragment).isChecked());

        int logged = analytics.getLoggedEvents().size();
        row(fragment, SWITCH_ROW).performClick();
        List<DataAnalyticsManager.LoggedEvent> events = analytics.getLoggedEvents();
        assertEquals(logged + 1, events.size());
        assertEquals("acc_opt_in", events.get(events.size() - 1).getName());

        row(fragment, SWITCH_ROW).performClick();
        assertEquals(logged + 1, analytics.getLoggedEvents().size());

        row(fragment, SWITCH_ROW).performClick();
        controller.pause().stop().destroy();
        assertTrue(dataCollectionSwitch(fragment(start())).isChecked());
        // What the application reads at its next start.
        assertTrue(PrivacyPrefsHelper.isDataCollectionAllowed());
    }

    @Test
    public void theLicencesEntryOpensTheLicencesScreen() {
        ActivityController<PrivacyPreferenceActivity> controller = start();
        row(fragment(controller), EULA_ROW).performClick();

        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(LicensesActivity.class.getName(), started.getComponent().getClassName());
    }

    private ActivityController<PrivacyPreferenceActivity> start() {
        ActivityController<PrivacyPreferenceActivity> controller = Robolectric
                .buildActivity(PrivacyPreferenceActivity.class, PrivacyPreferenceActivity.getStartIntent(context))
                .setup();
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
        View row = fragment.getListView().findViewHolderForAdapterPosition(position).itemView;
        assertTrue(row.isShown());
        return row;
    }
}
