package com.dortedex.lib.timeline;

/**
 * Where a timebox is in its loading: not started, fetching, events ready, or failed.
 */
public enum TimeboxStatus {
    INIT,
    LOADING,
    DONE,
    ERROR
}
