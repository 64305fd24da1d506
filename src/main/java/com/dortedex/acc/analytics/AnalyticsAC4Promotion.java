package com.dortedex.acc.analytics;

import com.dortedex.lib.analytics.events.constants.EventType;

public class AnalyticsAC4Promotion {
    private AnalyticsAC4Promotion() {}

    /**
     * The promotion screens' download button: logged as "acc_promotion_download".
     */
    public static void logDownloadClicked() {
        AccAnalyticsLogger.INSTANCE.logEvent(AccCategory.PROMOTION, AccEvent.DOWNLOAD, EventType.INFO);
    }
}
