/*
 * Logs PTZ analytics: whether the device supports PTZ, and one parameterless event each for
 * centering, zooming and going to a preset.
 */
package com.dortedex.acc.analytics;

import android.os.Bundle;

import com.dortedex.acc.device.ptz.PtzStatus;
import com.dortedex.lib.analytics.events.constants.EventType;

import java.util.Locale;

public class AnalyticsPtz {
    private static class Params {
        private static final String PTZ_SUPPORT = "ptz_support";
    }

    private AnalyticsPtz() {}

    public static void logPtzSupport(PtzStatus ptzSupport) {
        Bundle eventData = new Bundle();
        // The support status is sent as its enum constant name in lower case, so a constant ABC is
        // logged as abc; Locale.US keeps the conversion independent of the device language.
        eventData.putString(Params.PTZ_SUPPORT, ptzSupport.name().toLowerCase(Locale.US));
        AccAnalyticsLogger.INSTANCE.logEvent(AccCategory.PTZ, AccEvent.SUPPORT, eventData, EventType.INFO);
    }

    public static void logPtzCenter() {
        AccAnalyticsLogger.INSTANCE.logEvent(AccCategory.PTZ, AccEvent.CENTER, EventType.INFO);
    }

    public static void logPtzZoom() {
        AccAnalyticsLogger.INSTANCE.logEvent(AccCategory.PTZ, AccEvent.ZOOM, EventType.INFO);
    }

    public static void logPtzGoToPreset() {
        AccAnalyticsLogger.INSTANCE.logEvent(AccCategory.PTZ, AccEvent.GO_TO_PRESET, EventType.INFO);
    }
}
