package com.dortedex.lib.timeline;

import android.net.Uri;

/**
 * The timeline's tables in TimelineProvider, whose authority is the app's package name followed
 * by ".timeline".
 */
public final class TimelineContract {
    static final String AUTHORITY_SUFFIX = ".timeline";

    private TimelineContract() {
    }

    static Uri getAuthorityUri() {
        return Uri.parse("content://" + ContextInfo.getContext().getPackageName() + AUTHORITY_SUFFIX);
    }

    public static final class TIMEBOX {
        static final String TABLE = "timebox";

        private TIMEBOX() {
        }

        public static Uri getContentUri() {
            return Uri.withAppendedPath(getAuthorityUri(), TABLE);
        }
    }

    /**
     * The events of the stored timeboxes; an event goes with its timebox.
     */
    public static final class EVENT {
        static final String TABLE = "event";

        private EVENT() {
        }

        public static Uri getContentUri() {
            return Uri.withAppendedPath(getAuthorityUri(), TABLE);
        }
    }
}
