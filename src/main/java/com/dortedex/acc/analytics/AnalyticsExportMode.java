/*
 * Logs export-mode analytics: entering export mode, and the start and failure of saving clips, the
 * latter two tagged with a storage type such as the public NVR or device constants.
 */
package com.dortedex.acc.analytics;

import android.os.Bundle;

import com.dortedex.lib.analytics.events.constants.EventType;

import java.util.Locale;

public class AnalyticsExportMode {
    public static final String STORAGE_TYPE_NVR = "NVR";
    public static final String STORAGE_TYPE_DEVICE = "device";

    private static class Params {
        private static final String STORAGE_TYPE = "storage_type";
        private static final String EXPORT_SAVE_CLIPS_FAIL_REASON = "reason";
    }

    public static void logSaveClipsFailed(String reason, String storageType) {
        Bundle eventData = new Bundle();
        // Only the reason is lowercased; the storage type is sent as passed, so NVR stays
        // uppercase while failure reasons arrive in lower case.
        eventData.putString(Params.EXPORT_SAVE_CLIPS_FAIL_REASON, reason.toLowerCase(Locale.US));
        eventData.putString(Params.STORAGE_TYPE, storageType);
        AccAnalyticsLogger.INSTANCE.logEvent(AccCategory.EXPORT_SAVE_CLIPS, AccEvent.FAILED, eventData, EventType.INFO);
    }

    public static void logSaveClipsStarted(String storageType) {
        Bundle eventData = new Bundle();
        eventData.putString(Params.STORAGE_TYPE, storageType);
        AccAnalyticsLogger.INSTANCE.logEvent(AccCategory.EXPORT_SAVE_CLIPS, AccEvent.STARTED, eventData, EventType.INFO);
    }

    public static void logExportModeEntered() {
        // Carries no parameters.
        AccAnalyticsLogger.INSTANCE.logEvent(AccCategory.EXPORT_MODE, AccEvent.ENTERED, EventType.INFO);
    }
}
