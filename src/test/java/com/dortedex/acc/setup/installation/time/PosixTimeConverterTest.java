/*
 * Turns Joda DateTimeZone values, wrapped in DateTimeZoneDst, into POSIX TZ strings through
 * PosixTimeConverter and compares each with an exact expected string. It also checks that
 * isAccPosixString accepts only strings in the form the converter writes.
 */
package com.dortedex.acc.setup.installation.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.joda.time.DateTimeZone;
import org.junit.Test;

/**
 * The phone's time zone as the POSIX string written to a device's Time.POSIXTimeZone.
 */
public class PosixTimeConverterTest {

    private static String posix(String zone) {
        return PosixTimeConverter.createPosixString(new DateTimeZoneDst(DateTimeZone.forID(zone)));
    }

    @Test
    public void zonesEastOfGreenwichAreNegativeWithTheirDaylightSavingRules() {
        // The POSIX sign is the opposite of the UTC offset: Stockholm at UTC+1 gives -01:00:00 and
        // its summer time -02:00:00. Both parts are named ACC, and M3.5.0 is the last Sunday of
        // March.
        assertEquals("ACC-01:00:00ACC-02:00:00,M3.5.0/02:00:00,M10.5.0/03:00:00", posix("Europe/Stockholm"));
    }

    @Test
    public void zonesWestOfGreenwichArePositive() {
        assertEquals("ACC05:00:00ACC04:00:00,M3.2.0/02:00:00,M11.1.0/02:00:00", posix("America/New_York"));
    }

    @Test
    public void aSouthernZoneStartsItsDaylightSavingInSpring() {
        // Sydney's start rule in October comes before its end rule in April, the reverse of the
        // northern zones.
        assertEquals("ACC-10:00:00ACC-11:00:00,M10.1.0/02:00:00,M4.1.0/03:00:00", posix("Australia/Sydney"));
    }

    @Test
    public void aZoneWithoutDaylightSavingHasOnlyItsOffset() {
        // With no daylight saving only the name and offset are written, and the half hour is kept
        // to the second.
        assertEquals("ACC-05:30:00", posix("Asia/Kolkata"));
        assertFalse(new DateTimeZoneDst(DateTimeZone.forID("Asia/Kolkata")).isUsingDst());
    }

    @Test
    public void onlyStringsWrittenByTheAppCountAsItsOwn() {
        assertTrue(PosixTimeConverter.isAccPosixString(posix("Europe/Stockholm")));
        // A valid POSIX string with other zone names and short offsets is not recognised as the
        // app's own.
        assertFalse(PosixTimeConverter.isAccPosixString("CET-1CEST,M3.5.0,M10.5.0/3"));
    }
}
