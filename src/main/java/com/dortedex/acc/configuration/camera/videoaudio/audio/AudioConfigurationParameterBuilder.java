package com.dortedex.acc.configuration.camera.videoaudio.audio;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

/**
 * Builds a request body for the audio VAPIX (v3) command
 */
final class AudioConfigurationParameterBuilder {

    // Format arg is video source index.
    private static final String PARAM_AUDIO_A_IDX_ENABLED_FORMAT = "Audio.A%d.Enabled";
    private static final String PARAM_VALUE_YES = "yes";
    private static final String PARAM_VALUE_NO = "no";

    private AudioConfigurationParameterBuilder() {
    }

    /**
     * Creates a request body for the audio VAPIX (v3) command
     *
     * @param videoSourceId 0-based video source id
     * @param audioStatus which value to set
     * @return map containing the param/value pair(s)
     */
    static Map<String, String> buildParameters(int videoSourceId, boolean audioStatus) {
        if (videoSourceId < 0) {
            throw new IllegalArgumentException("Video source id must be >= 0");
        }

        // Locale.US keeps the index in ASCII digits whatever the device locale. For example,
        // source 0 gives "Audio.A0.Enabled".
        String key = String.format(Locale.US, PARAM_AUDIO_A_IDX_ENABLED_FORMAT, videoSourceId);
        String val = audioStatus ? PARAM_VALUE_YES : PARAM_VALUE_NO;

        // This is an immutable one-entry map, so callers cannot add parameters to it.
        return Collections.singletonMap(key, val);
    }
}
