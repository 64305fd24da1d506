/*
 * Logs how far back in time the user picked a point on the timeline calendar, as a fractional
 * number of days.
 */
package com.dortedex.acc.analytics;

import android.os.Bundle;

import com.dortedex.lib.analytics.events.constants.EventType;
import com.dortedex.lib.log.AxisLog;

public class AnalyticsTimelineDatePicker {
    private static class Params {
        private static final String NBR_OF_DAYS_TO_GO_BACK = "nbr_of_days_to_go_back";
    }

    private static final long MILLIS_PER_DAY = 1000 * 60 * 60 * 24;

    public static void logCalendarTimePicked(long selectedMillis) {
        long millisBack = System.currentTimeMillis() - selectedMillis;
        // A selection after the current time logs an error and sends no event; a selection at
        // exactly now sends 0.0.
        if (millisBack < 0) {
            AxisLog.e("Calendar picker selection is in the future!");
            return;
        }

        // Floating-point division keeps fractions: 36 hours back is 129600000 ms, which gives 1.5
        // days.
        double daysToGoBack = millisBack / (double) MILLIS_PER_DAY;
        Bundle eventData = new Bundle();
        eventData.putDouble(Params.NBR_OF_DAYS_TO_GO_BACK, daysToGoBack);
        AccAnalyticsLogger.INSTANCE.logEvent(AccCategory.CALENDAR, AccEvent.TIME_SELECTED, eventData, EventType.INFO);
    }
}
