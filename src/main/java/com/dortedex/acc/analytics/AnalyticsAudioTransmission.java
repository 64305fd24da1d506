package com.dortedex.acc.analytics;

import android.os.Bundle;

import com.dortedex.lib.analytics.events.constants.EventType;

import java.util.Locale;

public class AnalyticsAudioTransmission {
    private static class Params {
        private static final String TRANSMISSION_FAIL_REASON = "reason";
    }

    public static final String AUDIO_TRANSMIT_CLIENT_FAILURE_REASON = "audio_transmit_client_failure";
    public static final String MIC_READ_FAILURE_REASON = "mic_read_failure";
    public static final String AUDIO_RECORD_SETUP_FAILURE_REASON = "audio_record_setup_failure";

    private AnalyticsAudioTransmission() {}

    /**
     * Log an audio transmit failure event where the reason is a less specific and generic reason.
     *
     * @param reason the reason why the transmission failed
     */
    public static void logAudioTransmitFailure(String reason) {
        Bundle eventData = new Bundle();
        // The reason is lowercased with a fixed locale so the logged value does not change with
        // the device language. A null reason throws here.
        eventData.putString(Params.TRANSMISSION_FAIL_REASON, reason.toLowerCase(Locale.US));
        AccAnalyticsLogger.INSTANCE.logEvent(AccCategory.AUDIO, AccEvent.TRANSMIT_FAILED, eventData, EventType.INFO);
    }

    /**
     * Log an audio transmit failure event by additionally passing the error (exception) that caused the failure and
     * appending its class name to the reason String.
     *
     * @param reason the reason why the transmission failed
     * @param error the error caught and appended to the reason String
     */
    public static void logAudioTransmitFailure(String reason, Exception error) {
        // "mic_read_failure" with an IOException becomes "mic_read_failure_IOException", which the
        // overload then lowercases to "mic_read_failure_ioexception".
        logAudioTransmitFailure(String.format(Locale.US, "%s_%s", reason, error.getClass().getSimpleName()));
    }
}
