package com.dortedex.lib.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.dortedex.lib.analytics.events.Category;
import com.dortedex.lib.analytics.events.Event;
import com.dortedex.lib.analytics.events.Status;
import com.dortedex.lib.analytics.events.constants.EventType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Analytics and crash reporting. The back end is an outside service; here its place is taken by
 * an in-process sink that keeps every record it receives (see getLoggedEvents).
 * Nothing reaches the sink unless data collection is allowed: the flag starts off, is set by
 * initialize and changed by enable.
 */
public final class DataAnalyticsManager {
    static final String EVENT_NON_FATAL_ERROR = "non_fatal_error";
    static final String EVENT_CRASH_LOG = "crash_log";
    static final String EVENT_SCREEN_VIEW = "screen_view";
    static final String PARAM_ERROR = "error";
    static final String PARAM_MESSAGE = "message";
    static final String PARAM_SCREEN_NAME = "screen_name";
    static final String PARAM_SCREEN_CLASS = "screen_class";
    static final String PARAM_EVENT_TYPE = "event_type";
    static final String PARAM_STATUS = "status";
    static final String STATUS_SUCCESS = "success";
    static final String STATUS_ERROR = "error";
    private static final String NAME_SEPARATOR = "_";

    private static final DataAnalyticsManager INSTANCE = new DataAnalyticsManager();

    private final List<LoggedEvent> loggedEvents = new ArrayList<>();
    private volatile boolean enabled;

    private DataAnalyticsManager() {
    }

    public static DataAnalyticsManager getInstance() {
        return INSTANCE;
    }

    public static boolean isAnalyticsEnabled() {
        return INSTANCE.enabled;
    }

    public void initialize(Context context, boolean analyticsEnabled) {
        enabled = analyticsEnabled;
    }

    public void enable(boolean analyticsEnabled) {
        enabled = analyticsEnabled;
    }

    /**
     * The event is named prefix_category_event, e.g. "acc_live_view_light_on". The parameters are
     * a copy of params (or empty) plus "event_type" and, with a status, "status" and its "error".
     */
    public void logEvent(String prefix, Category category, Event event, Bundle params, EventType eventType, Status status) {
        Bundle eventParams = params == null ? new Bundle() : new Bundle(params);
        eventParams.putString(PARAM_EVENT_TYPE, eventType.name().toLowerCase(Locale.ROOT));
        if (status != null) {
            eventParams.putString(PARAM_STATUS, status.isSuccess() ? STATUS_SUCCESS : STATUS_ERROR);
            if (status.getErrorMessage() != null) {
                eventParams.putString(PARAM_ERROR, status.getErrorMessage());
            }
        }
        record(prefix + NAME_SEPARATOR + category.getAnalyticsId() + NAME_SEPARATOR + event.getAnalyticsId(), eventParams);
    }

    public void setCurrentScreen(Activity activity, String screenName) {
        Bundle params = new Bundle();
        params.putString(PARAM_SCREEN_NAME, screenName);
        params.putString(PARAM_SCREEN_CLASS, activity.getClass().getSimpleName());
        record(EVENT_SCREEN_VIEW, params);
    }

    public void logNonFatalError(Throwable throwable) {
        Bundle params = new Bundle();
        params.putString(PARAM_ERROR, String.valueOf(throwable));
        record(EVENT_NON_FATAL_ERROR, params);
    }

    public void logCrashLogMessage(String message) {
        Bundle params = new Bundle();
        params.putString(PARAM_MESSAGE, message);
        record(EVENT_CRASH_LOG, params);
    }

    /**
     * Crashes the app on purpose, to check the crash reporting.
     */
    public void forceCrash() {
        throw new RuntimeException("Forced crash");
    }

    /**
     * Everything the sink has received, oldest first.
     */
    public List<LoggedEvent> getLoggedEvents() {
        synchronized (loggedEvents) {
            return Collections.unmodifiableList(new ArrayList<>(loggedEvents));
        }
    }

    private void record(String name, Bundle params) {
        if (!enabled) {
            return;
        }
        synchronized (loggedEvents) {
            loggedEvents.add(new LoggedEvent(name, params));
        }
    }

    /**
     * One record in the sink: an event name and its parameters.
     */
    public static final class LoggedEvent {
        private final String name;
        private final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        public String getName() {
            return name;
        }

        public Bundle getParams() {
            return params;
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }
}
