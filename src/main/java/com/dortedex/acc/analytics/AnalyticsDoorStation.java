/*
 * Turns door station call milestones into analytics events in the call category: ringing,
 * answered, failed and suppressed. Ringing and failed events also carry a connection type, which
 * getConnectionType derives from the door station's IP address. Both failure overloads end in the
 * string version, so every failure reason is lowercased in one place before it is sent.
 */
package com.dortedex.acc.analytics;

import android.os.Bundle;

import com.dortedex.acc.doorstation.callhandling.DoorStationCall;
import com.dortedex.lib.analytics.events.constants.EventType;
import com.dortedex.lib.streaming.player.VideoPlayerError;

import java.util.Locale;

public class AnalyticsDoorStation {
    private static class Params {
        private static final String CONNECTION_TYPE = "connection_type";
        private static final String CALL_FAIL_REASON = "reason";
        private static final String SETUP_DURATION = "setup_duration";
        private static final String RINGING_DURATION = "ringing_duration";
    }

    private static class ParamValues {
        private static final String CONNECTION_TYPE_REMOTE = "remote";
        private static final String CONNECTION_TYPE_LOCAL = "local";
        private static final String CALL_FAILED_VIDEO_PREFIX = "video";
    }

    public static final String CALL_FAILED_REASON_AUDIO_FOCUS_REQUEST_FAIL = "audio_focus_request_fail";
    public static final String CALL_FAILED_REASON_AUDIO_TRANSMISSION = "audio_transmission";

    private static final String REMOTE_IP_ADDRESS = "localhost";

    private AnalyticsDoorStation() {}

    public static void logCallRinging(DoorStationCall call) {
        Bundle eventData = new Bundle();
        // Setup duration is whatever the call reports as elapsed since the remote side initiated
        // it, stored as an int next to the connection type.
        eventData.putInt(Params.SETUP_DURATION, call.getDurationSinceInitiatedByRemoteReceived());
        eventData.putString(Params.CONNECTION_TYPE, getConnectionType(call));
        AccAnalyticsLogger.INSTANCE.logEvent(AccCategory.CALL, AccEvent.RINGING, eventData, EventType.INFO);
    }

    public static void logCallAnswered(int ringingDurationSeconds) {
        Bundle eventData = new Bundle();
        // The value is stored as given, with no unit conversion here.
        eventData.putInt(Params.RINGING_DURATION, ringingDurationSeconds);
        AccAnalyticsLogger.INSTANCE.logEvent(AccCategory.CALL, AccEvent.ANSWERED, eventData, EventType.INFO);
    }

    /**
     * Log a call failed event.
     *
     * @param videoPlayerError the {@link VideoPlayerError} that caused the failure
     */
    public static void logCallFailed(DoorStationCall call, VideoPlayerError videoPlayerError) {
        // Prefixes the enum constant name with the video marker, so a constant ABC becomes
        // video_ABC here and video_abc once the string overload lowercases it.
        String reason = String.format(Locale.US, "%s_%s", ParamValues.CALL_FAILED_VIDEO_PREFIX, videoPlayerError.name());
        logCallFailed(call, reason);
    }

    public static void logCallFailed(DoorStationCall call, String reason) {
        Bundle eventData = new Bundle();
        eventData.putString(Params.CALL_FAIL_REASON, reason.toLowerCase(Locale.US));
        eventData.putString(Params.CONNECTION_TYPE, getConnectionType(call));
        AccAnalyticsLogger.INSTANCE.logEvent(AccCategory.CALL, AccEvent.FAILED, eventData, EventType.INFO);
    }

    /**
     * Sent without a parameter bundle.
     */
    public static void logCallSuppressed() {
        AccAnalyticsLogger.INSTANCE.logEvent(AccCategory.CALL, AccEvent.SUPPRESSED, EventType.INFO);
    }

    private static String getConnectionType(DoorStationCall call) {
        // An exact, case-sensitive match against localhost marks the call remote; any other
        // address, including null, is reported as local.
        boolean isRemote = REMOTE_IP_ADDRESS.equals(call.getDoorStation().getIpAddress());
        return isRemote ? ParamValues.CONNECTION_TYPE_REMOTE : ParamValues.CONNECTION_TYPE_LOCAL;
    }
}
