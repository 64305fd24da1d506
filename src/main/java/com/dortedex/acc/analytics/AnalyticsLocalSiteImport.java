/*
 * Logs the result of importing a local site as a system event under the ax prefix, with no
 * parameters and a status of success, or an error labelled unknown on failure.
 */
package com.dortedex.acc.analytics;

import com.dortedex.lib.analytics.events.Status;
import com.dortedex.lib.analytics.events.constants.EventType;

public class AnalyticsLocalSiteImport {
    private static final String EVENT_PREFIX = "ax";

    private AnalyticsLocalSiteImport() {}

    public static void logLocalSiteImport(boolean success) {
        AccAnalyticsLogger.INSTANCE.logEvent(EVENT_PREFIX, AccCategory.SYSTEM, AccEvent.ADDSYSTEM_IMPORT, null, EventType.INFO,
                success ? Status.Companion.success() : Status.Companion.error("unknown"));
    }
}
