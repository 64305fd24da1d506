/*
 * Builds a POSIX TZ string from a DateTimeZoneDst, using the name ACC for both the standard and
 * the DST part. createPosixString writes the standard offset first. When the zone uses DST, it
 * then adds the DST offset and the start and end rules made by transitionTimeToPosix. formatOffset
 * writes offsets with the POSIX sign, which is the negated UTC offset, and isAccPosixString
 * recognises such strings by their prefix.
 */
package com.dortedex.acc.setup.installation.time;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.Period;

/**
 * Helper class to convert ACC DST time zone information to the POSIX format.
 */
public final class PosixTimeConverter {
    private PosixTimeConverter() {
    }

    private static final String POSIX_ID = "ACC";
    private static final int LAST_WEEK_DAY_ORDINAL = 5;
    /**
     * A DAY_OF_WEEK_IN_MONTH of 4 is written as 5, which POSIX reads as the last such weekday of
     * the month.
     */
    private static final int UNSUPPORTED_WEEK_DAY_ORDINAL = 4;

    /**
     * Example: UTC+1 with DST +2 switching on the last Sundays of March and October gives
     * ACC-01:00:00ACC-02:00:00,M3.5.0/02:00:00,M10.5.0/03:00:00.
     */
    public static String createPosixString(DateTimeZoneDst timeZone) {
        String std = getStandardOffsetWithPrefix(timeZone);

        // Without DST only the standard part is returned, e.g. ACC-05:30:00 for UTC+5:30.
        if (!timeZone.isUsingDst()) {
            return std;
        }

        String transitions = getDstTransitionDescription(timeZone);
        String dst = getDstOffsetWithPrefix(timeZone);

        return std + dst + transitions;
    }

    public static boolean isAccPosixString(String posixTimeZone) {
        // Null yields false, and any string with the ACC prefix counts, since createPosixString
        // always starts with it.
        return posixTimeZone != null && posixTimeZone.startsWith(POSIX_ID);
    }

    private static String getStandardOffsetWithPrefix(DateTimeZoneDst timeZone) {
        // Standard offset at the current instant, negated because POSIX counts zones west of UTC
        // as positive.
        long offset = timeZone.getDateTimeZone().getStandardOffset(new Date().getTime());
        return POSIX_ID +
                formatOffset(-offset);
    }

    private static String getDstOffsetWithPrefix(DateTimeZoneDst timeZone) {
        // The offset in force at the start instant is the DST offset, e.g. 7200000 for UTC+2,
        // written as -02:00:00.
        long offset = timeZone.getDateTimeZone().getOffset(timeZone.getDstStartDateMillis());
        return POSIX_ID +
                formatOffset(-offset);
    }

    private static String getDstTransitionDescription(DateTimeZoneDst timeZone) {
        String dstTransitionStartFormatted = createTransitionStart(timeZone);
        String dstTransitionEndFormatted = createTransitionEnd(timeZone);
        if (dstTransitionStartFormatted.equals("") || dstTransitionEndFormatted.equals("")) {
            return "";
        }

        return "," +
                dstTransitionStartFormatted +
                "," +
                dstTransitionEndFormatted;
    }

    private static String createTransitionStart(DateTimeZoneDst timeZone) {
        long dstStart = timeZone.getDstStartDateMillis();
        return transitionTimeToPosix(timeZone, dstStart);
    }

    private static String createTransitionEnd(DateTimeZoneDst timeZone) {
        long dstEnd = timeZone.getDstEndDateMillis();
        return transitionTimeToPosix(timeZone, dstEnd);
    }

    private static String transitionTimeToPosix(DateTimeZoneDst timeZone, long dstStart) {
        // The instant 1 ms before the change is read as local wall time and copied into a UTC
        // calendar, which has no DST gap, so the following add cannot jump an hour; e.g.
        // 01:59:59.999 local becomes 02:00:00.
        Calendar startCal = createUtcCalFromLocalDate(new DateTime(dstStart - 1, timeZone.getDateTimeZone()));
        // the local time is taken 1 millisecond before the transition,
        // so the calendar is moved forward by 1 millisecond
        startCal.add(Calendar.MILLISECOND, 1);
        // Calendar months start at 0 and DAY_OF_WEEK counts Sunday as 1, so March gives 3 and
        // Sunday gives 0, as POSIX expects.
        int month = startCal.get(Calendar.MONTH) + 1;
        int weekday = startCal.get(Calendar.DAY_OF_WEEK) - 1;
        // The ordinal is (day - 1) / 7 + 1, so days 22 to 28 give 4 and days 29 to 31 give 5.
        int nthWeek = startCal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
        if (nthWeek == UNSUPPORTED_WEEK_DAY_ORDINAL) {
            // the 4th occurrence is written as the last occurrence of the month
            nthWeek = LAST_WEEK_DAY_ORDINAL;
        }

        int hour = startCal.get(Calendar.HOUR_OF_DAY);
        int minute = startCal.get(Calendar.MINUTE);
        int second = startCal.get(Calendar.SECOND);

        return String.format(Locale.US, "M%d.%d.%d", month, nthWeek, weekday) +
                "/" +
                String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
    }

    private static Calendar createUtcCalFromLocalDate(DateTime localTime) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.set(localTime.getYear(), localTime.getMonthOfYear() - 1, localTime.getDayOfMonth(), localTime.getHourOfDay(),
                localTime.getMinuteOfHour(), localTime.getSecondOfMinute());
        c.set(Calendar.MILLISECOND, localTime.getMillisOfSecond());

        return c;
    }

    private static String formatOffset(long offset) {
        // signum gives -1, 0 or 1, so the Period is built from a non-negative duration and only a
        // minus sign is printed; e.g. -19800000 gives -05:30:00, and 0 gives 00:00:00.
        int signValue = Math.round(Math.signum(offset));
        Period offsetPeriod = new Period(offset * signValue);
        return String.format(Locale.US,
                "%s%02d:%02d:%02d",
                signValue == -1 ? "-" : "",
                offsetPeriod.getHours(),
                offsetPeriod.getMinutes(),
                offsetPeriod.getSeconds());
    }
}
