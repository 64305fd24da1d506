/*
 * Formats epoch milliseconds as a local date and time to the millisecond, followed by the raw
 * number in brackets. A new SimpleDateFormat is made on each call, so no formatter is shared
 * between threads.
 */
package com.dortedex.lib.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats values for log lines.
 */
public final class LogFormat {
    private LogFormat() {
    }

    public static String millisToString(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(millis)) + " (" + millis + ")";
    }
}
