/*
 * Checks that the shared DataAnalyticsManager records events only while collection is enabled, and
 * that a promotion download click is recorded with its name and event type.
 */
package com.dortedex.acc.analytics;

import static org.junit.Assert.assertEquals;

import com.dortedex.lib.analytics.DataAnalyticsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsOptInTest {
    private final DataAnalyticsManager analytics = DataAnalyticsManager.getInstance();

    /**
     * The manager comes from getInstance, so collection is switched off after each test and later
     * code using the same instance does not find it on.
     */
    @After
    public void collectionOff() {
        analytics.enable(false);
    }

    @Test
    public void anEventReachesTheBackEndOnlyWhileCollectionIsAllowed() {
        // A new user: the application starts with collection off.
        int logged = analytics.getLoggedEvents().size();
        AnalyticsAC4Promotion.logDownloadClicked();
        analytics.logNonFatalError(new IllegalStateException("not sent"));
        assertEquals(logged, analytics.getLoggedEvents().size());

        analytics.enable(true);
        AnalyticsAC4Promotion.logDownloadClicked();
        List<DataAnalyticsManager.LoggedEvent> events = analytics.getLoggedEvents();
        assertEquals(logged + 1, events.size());
        DataAnalyticsManager.LoggedEvent event = events.get(events.size() - 1);
        assertEquals("acc_promotion_download", event.getName());
        assertEquals("info", event.getParams().getString("event_type"));
    }
}
