/*
 * Names and interprets the per-source audio enabled parameter. One method lists the name to
 * request for a source index, and the other turns the value found in a fetched map into an
 * AudioStatus.
 */
package com.dortedex.acc.device.audio;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Static helper class for extracting audio status from device parameters.
 */
public final class AudioStatusParser {
    private static final String PARAM_AUDIO_ENABLED_FORMAT = "Audio.A%d.Enabled";
    private static final String PARAM_VALUE_YES = "yes";

    private AudioStatusParser() {
    }

    /**
     * For index 1 this returns the single name Audio.A1.Enabled, in a set callers cannot modify.
     */
    public static Set<String> getAudioStatusParameters(int audioSourceIndex) {
        String enabledParameter =
                String.format(Locale.US, PARAM_AUDIO_ENABLED_FORMAT, audioSourceIndex);

        Set<String> parameters = new HashSet<>();
        parameters.add(enabledParameter);

        return Collections.unmodifiableSet(parameters);
    }

    public static AudioStatus parseAudioStatus(int audioSourceIndex,
                                               Map<String, String> parameters) {
        String audioEnabledParameterString =
            String.format(Locale.US, PARAM_AUDIO_ENABLED_FORMAT, audioSourceIndex);

        String audioEnabled = parameters.get(audioEnabledParameterString);

        // A missing or empty value means UNSUPPORTED. Otherwise only an exact, case-sensitive yes
        // is ENABLED, so no and Yes both give DISABLED, and UNKNOWN is never returned.
        if (TextUtils.isEmpty(audioEnabled)) {
            return AudioStatus.UNSUPPORTED;
        }

        return PARAM_VALUE_YES.equals(audioEnabled)
                ? AudioStatus.ENABLED
                : AudioStatus.DISABLED;
    }
}
