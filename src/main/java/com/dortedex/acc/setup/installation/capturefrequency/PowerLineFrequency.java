package com.dortedex.acc.setup.installation.capturefrequency;

/**
 * The mains frequency of a country.
 */
public enum PowerLineFrequency {
    AC50HZ,
    AC60HZ,
    AC50AND60HZ,
    UNKNOWN
}
