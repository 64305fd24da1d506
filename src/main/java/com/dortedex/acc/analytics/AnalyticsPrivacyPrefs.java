/*
 * Logs the user's analytics privacy choice as an opt category event, IN for opt-in and OUT for
 * opt-out, with no parameters.
 */
package com.dortedex.acc.analytics;

import com.dortedex.lib.analytics.events.constants.EventType;

public class AnalyticsPrivacyPrefs {
    private AnalyticsPrivacyPrefs(){}

    public static void logPrivacyPref(boolean isOptIn) {
        AccEvent event = isOptIn ? AccEvent.IN : AccEvent.OUT;
        AccAnalyticsLogger.INSTANCE.logEvent(AccCategory.OPT, event, EventType.INFO);
    }
}
