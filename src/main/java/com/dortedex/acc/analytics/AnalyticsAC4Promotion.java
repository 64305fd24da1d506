package com.dortedex.acc.analytics;

import com.dortedex.lib.analytics.events.constants.EventType;

/**
 * Analytics of the promotion screens.
 */
public class AnalyticsAC4Promotion {

    private AnalyticsAC4Promotion() {
    }

    /** The download button of a promotion screen was pressed. */
    public static void logDownloadClicked() {
        AccAnalyticsLogger.INSTANCE.logEvent(AccCategory.PROMOTION, AccEvent.DOWNLOAD, EventType.INFO);
    }
}
