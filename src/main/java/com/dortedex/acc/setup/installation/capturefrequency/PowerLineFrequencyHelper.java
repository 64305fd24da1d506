/*
 * Classifies a country code by mains frequency using two fixed lookup tables, which are filled
 * once when the class loads. getACFrequency checks the 60Hz table first and then the mixed table,
 * and treats every other non-empty code as 50Hz. UNKNOWN is returned only for a missing or empty
 * code. The tables are private and are not changed after the static block, so every lookup reads
 * the same data.
 */
package com.dortedex.acc.setup.installation.capturefrequency;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PowerLineFrequencyHelper {

    /**
     * Keyed by upper-case two-letter code; a lookup only tests whether a key is present.
     */
    private static final Map<String, String> regionsWith60Hz;
    /**
     * Codes that map to AC50AND60HZ; for these, CaptureFrequencyInstallation writes no frequency.
     */
    private static final Map<String, String> regionsWith50And60Hz;

    /**
     * Countries not in this list are assumed to have 50Hz.
     */
    static {
        regionsWith60Hz = new HashMap<>();
        regionsWith60Hz.put("AS", "American Samoa");
        regionsWith60Hz.put("AI", "Anguilla");
        regionsWith60Hz.put("AG", "Antigua and Barbuda");
        regionsWith60Hz.put("AW", "Aruba");
        regionsWith60Hz.put("BS", "Bahamas");
        regionsWith60Hz.put("BZ", "Belize");
        regionsWith60Hz.put("BM", "Bermuda");
        regionsWith60Hz.put("BR", "Brazil");
        regionsWith60Hz.put("CA", "Canada");
        regionsWith60Hz.put("KY", "Cayman Islands");
        regionsWith60Hz.put("CO", "Colombia");
        regionsWith60Hz.put("CR", "Costa Rica");
        regionsWith60Hz.put("CU", "Cuba");
        regionsWith60Hz.put("DO", "Dominican Republic");
        regionsWith60Hz.put("EC", "Ecuador");
        regionsWith60Hz.put("SV", "El Salvador");
        regionsWith60Hz.put("GU", "Guam");
        regionsWith60Hz.put("GT", "Guatemala");
        regionsWith60Hz.put("GY", "Guyana");
        regionsWith60Hz.put("HT", "Haiti");
        regionsWith60Hz.put("HN", "Honduras");
        regionsWith60Hz.put("MX", "Mexico");
        regionsWith60Hz.put("FM", "Micronesia");
        regionsWith60Hz.put("MS", "Montserrat");
        regionsWith60Hz.put("NI", "Nicaragua");
        regionsWith60Hz.put("KP", "North Korea");
        regionsWith60Hz.put("PA", "Panama");
        regionsWith60Hz.put("PE", "Peru");
        regionsWith60Hz.put("PH", "Philippines");
        regionsWith60Hz.put("PR", "Puerto Rico");
        regionsWith60Hz.put("SA", "Saudi Arabia");
        regionsWith60Hz.put("KR", "South Korea");
        regionsWith60Hz.put("KN", "St. Kitts and Nevis");
        regionsWith60Hz.put("SR", "Suriname");
        regionsWith60Hz.put("TW", "Taiwan");
        regionsWith60Hz.put("TT", "Trinidad and Tobago");
        regionsWith60Hz.put("US", "United States of America");
        regionsWith60Hz.put("VE", "Venezuela");
        regionsWith60Hz.put("VI", "Virgin Islands");
        regionsWith60Hz.put("VG", "Virgin Islands, British");

        regionsWith50And60Hz = new HashMap<>();
        regionsWith50And60Hz.put("JP", "Japan");
        regionsWith50And60Hz.put("AN", "Netherlands Antilles");
        regionsWith50And60Hz.put("PF", "Tahiti (French Polynesia)");
    }

    /**
     * Null or empty input gives UNKNOWN; any other string, including one that is not a real
     * country code, gives one of the three frequency values. Example: "us" is upper-cased to "US"
     * and found in the 60Hz table, giving AC60HZ, while "se" matches neither table and gives
     * AC50HZ.
     */
    public static PowerLineFrequency getACFrequency(String countryCode) {
        if (countryCode == null || countryCode.isEmpty()) {
            return PowerLineFrequency.UNKNOWN;
        }

        // Locale.US keeps the upper-casing independent of the phone's default locale, so a
        // lowercase "i" always becomes "I" and matches the upper-case keys.
        countryCode = countryCode.toUpperCase(Locale.US);
        if (regionsWith60Hz.containsKey(countryCode)) {
            return PowerLineFrequency.AC60HZ;
        } else if (regionsWith50And60Hz.containsKey(countryCode)) {
            return PowerLineFrequency.AC50AND60HZ;
        } else {
            return PowerLineFrequency.AC50HZ;
        }
    }

}
