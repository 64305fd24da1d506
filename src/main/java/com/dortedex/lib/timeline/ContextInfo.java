package com.dortedex.lib.timeline;

import android.content.Context;

/**
 * The application context for library code that has no context of its own. getContext returns
 * null until setContext has run.
 */
public final class ContextInfo {
    private static volatile Context context;

    private ContextInfo() {
    }

    public static void setContext(Context newContext) {
        Context applicationContext = newContext.getApplicationContext();
        context = applicationContext != null ? applicationContext : newContext;
    }

    public static Context getContext() {
        return context;
    }
}
