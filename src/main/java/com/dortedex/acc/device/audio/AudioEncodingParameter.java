/*
 * Builds and checks string-keyed device parameter maps for the AAC audio codec. One method
 * produces per-source encoding settings to send. The other two read back either a format list or a
 * single source's encoding setting from a parameter map.
 */
package com.dortedex.acc.device.audio;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Static helper-class for building audio encoding parameters.
 */
public final class AudioEncodingParameter {
    private static final String PARAM_AUDIO_SOURCE_AUDIO_ENCODING_FORMAT = "AudioSource.A%d.AudioEncoding";
    private static final String PARAM_VALUE_AAC = "aac";

    public static final String PARAM_PROPERTIES_AUDIO_FORMAT = "Properties.Audio.Format";

    private static final String AUDIO_FORMAT_SEPARATOR = ",";

    private AudioEncodingParameter() {
    }

    /**
     * Keys run from source 0 to audioSourceCount - 1. A count of 2 gives
     * AudioSource.A0.AudioEncoding and AudioSource.A1.AudioEncoding, both mapped to aac. Zero
     * gives an empty map, and a negative count makes the HashMap constructor throw.
     */
    public static Map<String, String> buildSetAacAudioParameters(int audioSourceCount) {
        Map<String, String> audioParameters = new HashMap<>(audioSourceCount);

        for (int i = 0; i < audioSourceCount; i++) {
            String audioSourceAudioEncodingParam =
                    String.format(Locale.US, PARAM_AUDIO_SOURCE_AUDIO_ENCODING_FORMAT, i);
            audioParameters.put(audioSourceAudioEncodingParam, PARAM_VALUE_AAC);
        }

        return audioParameters;
    }

    public static boolean hasAacFormat(Map<String, String> parameters) {
        String audioFormat = parameters.get(PARAM_PROPERTIES_AUDIO_FORMAT);

        if (audioFormat == null) {
            return false;
        }

        // Entries are compared exactly after splitting on commas, so "g711,aac" matches but " aac"
        // with a space or "AAC" does not.
        return Arrays.asList(audioFormat.split(AUDIO_FORMAT_SEPARATOR)).contains(PARAM_VALUE_AAC);
    }

    public static boolean isAacCodecSet(int audioSourceIndex, Map<String, String> parameters) {
        return PARAM_VALUE_AAC.equals(
                parameters.get(
                        String.format(Locale.US, PARAM_AUDIO_SOURCE_AUDIO_ENCODING_FORMAT, audioSourceIndex)
                )
        );
    }
}
