/*
 * Finds the yearly offset changes of a Joda time zone as epoch milliseconds. getDstStartDateMillis
 * searches from 1 January of the current year and skips a first transition that returns to the
 * standard offset. getDstEndDateMillis takes the transition after that start. isUsingDst is true
 * only when both are found, and -1 marks a zone with no transitions.
 */
package com.dortedex.acc.setup.installation.time;

import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTimeZone;

public class DateTimeZoneDst {

    /**
     * Both getters return this when no transition follows 1 January, as for a fixed-offset zone
     * such as UTC.
     */
    public static final long DST_TRANSITION_TIME_NOT_FOUND = -1L;

    private DateTimeZone timeZone;

    public DateTimeZoneDst(DateTimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public DateTimeZone getDateTimeZone() {
        return timeZone;
    }

    /**
     * Does the time zone change offset throughout the year.
     */
    public boolean isUsingDst() {
        return getDstStartDateMillis() != DST_TRANSITION_TIME_NOT_FOUND &&
                getDstEndDateMillis() != DST_TRANSITION_TIME_NOT_FOUND;
    }

    public long getDstStartDateMillis() {
        // Calendar.getInstance keeps the current time of day in the default zone, so this is 1
        // January of the current year at that clock time, not at midnight.
        long startOfThisYearMillis = asLong(targetDate -> {
            targetDate.set(Calendar.DAY_OF_YEAR, 1);
        });

        long firstTransitionThisYearMillis = timeZone.nextTransition(startOfThisYearMillis);

        // nextTransition returns its argument unchanged when no later transition exists.
        if (startOfThisYearMillis == firstTransitionThisYearMillis) {
            return DST_TRANSITION_TIME_NOT_FOUND;
        }

        // If the offset after the first transition already equals the standard offset, that
        // transition leaves DST, so the one after it is taken as the start; only the
        // first-transition argument is used in the check.
        if (isRealDailySavingTimeTransition(timeZone, startOfThisYearMillis, firstTransitionThisYearMillis)) {
            return timeZone.nextTransition(firstTransitionThisYearMillis);
        }

        return firstTransitionThisYearMillis;
    }

    private long asLong(Callback c) {
        Calendar calendar = Calendar.getInstance();
        c.onDate(calendar);
        Date time = calendar.getTime();
        return time.getTime();
    }

    private boolean isRealDailySavingTimeTransition(DateTimeZone timeZone, long
            startOfThisYearMillis, long firstTransitionThisYearMillis) {
        return timeZone.getStandardOffset(
                new Date().getTime()) == timeZone.getOffset(firstTransitionThisYearMillis);
    }

    public long getDstEndDateMillis() {
        // The end is the first transition after the chosen start, and it is -1 whenever the start
        // is.
        long firstTransitionThisYearMillis = getDstStartDateMillis();
        if (firstTransitionThisYearMillis != DST_TRANSITION_TIME_NOT_FOUND) {
            return timeZone.nextTransition(firstTransitionThisYearMillis);
        }
        return DST_TRANSITION_TIME_NOT_FOUND;
    }

    private interface Callback {
        void onDate(Calendar targetDate);
    }
}
