/*
 * Reads the detected video type for one video source from "ImageSource.I<n>.Video.DetectedType"
 * and reduces it to "PAL" or "NTSC", defaulting to "PAL". The result is what
 * ResolutionConverter.parseResolution needs to choose its analog table.
 */
package com.dortedex.acc.device.resolution;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class VideoModeParser {
    private static final String PARAM_IMAGE_SOURCE_ID_VIDEO_DETECTED_TYPE =
            "ImageSource.I%d.Video.DetectedType";
    private static final String PARAM_IMAGE_SOURCE_ALL_VIDEO_DETECTED_TYPE =
            "ImageSource.*.Video.DetectedType";

    /**
     * Wildcard name that callers merge into their own parameter sets so each per-source key is
     * fetched.
     */
    static final Set<String> VIDEO_MODE_PARAMETERS
            = Collections.singleton(PARAM_IMAGE_SOURCE_ALL_VIDEO_DETECTED_TYPE);

    private static final String DEFAULT_VIDEO_MODE = "PAL";
    private static final String VIDEO_MODE_PAL = "PAL";
    private static final String VIDEO_MODE_NTSC = "NTSC";

    static String parseVideoMode(Map<String, String> parameters, int videoSourceIndex) {
        String videoMode;
        String parameterName
                = String.format(Locale.US, PARAM_IMAGE_SOURCE_ID_VIDEO_DETECTED_TYPE, videoSourceIndex);
        if (parameters.containsKey(parameterName)) {
            videoMode = parameters.get(parameterName);
        } else {
            videoMode = DEFAULT_VIDEO_MODE;
        }
        // A missing key, a null value or any other text falls back to "PAL"; for example,
        // lowercase "ntsc" becomes "PAL".
        if (!(VIDEO_MODE_PAL.equals(videoMode) || VIDEO_MODE_NTSC.equals(videoMode))) {
            return DEFAULT_VIDEO_MODE;
        }
        return videoMode;
    }
}
