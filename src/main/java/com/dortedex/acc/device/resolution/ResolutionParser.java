/*
 * Builds a map from parsed Resolution to its original text for one video source. It reads a
 * comma-separated list from the per-source parameter, or from the general one when the per-source
 * key is absent. Each entry is converted with the video mode that VideoModeParser gives for that
 * source, and entries that do not parse are skipped.
 */
package com.dortedex.acc.device.resolution;

import android.text.TextUtils;

import com.dortedex.lib.media.data.Resolution;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class ResolutionParser {

    private static final String PARAM_PROPERTIES_IMAGE_ID_RESOLUTION =
            "Properties.Image.I%d.Resolution";
    private static final String PARAM_PROPERTIES_IMAGE_RESOLUTION =
            "Properties.Image.Resolution";
    private static final String PARAM_PROPERTIES_IMAGE_ALL_RESOLUTION =
            "Properties.Image.*.Resolution";
    private static final String RESOLUTIONS_SEPARATOR = ",";

    /** Parameters needed for parsing a [@link Map<Resolution, String>] from parameters. */
    public static final Set<String> RESOLUTION_PARAMETERS;
    static {
        // The wildcard name stands for every per-source key; the video-mode parameters are added
        // because parsing depends on them.
        Set<String> set = new HashSet<>();
        set.add(PARAM_PROPERTIES_IMAGE_ALL_RESOLUTION);
        set.add(PARAM_PROPERTIES_IMAGE_RESOLUTION);
        set.addAll(VideoModeParser.VIDEO_MODE_PARAMETERS);
        RESOLUTION_PARAMETERS = Collections.unmodifiableSet(set);
    }

    public static Map<Resolution, String> parseResolutions(Map<String, String> map,
            int videoSource) {
        Map<Resolution, String> resolutionMap = new HashMap<>();

        String OnviftResolution;
        String paramName = String.format(Locale.US, PARAM_PROPERTIES_IMAGE_ID_RESOLUTION,
                videoSource);

        // containsKey decides, so a per-source key whose value is empty wins and produces an empty
        // map instead of falling back.
        if (map.containsKey(paramName)) {
            OnviftResolution = map.get(paramName);
        } else {
            OnviftResolution = map.get(PARAM_PROPERTIES_IMAGE_RESOLUTION);
        }

        if (TextUtils.isEmpty(OnviftResolution)) {
            // This empty map is immutable, unlike the HashMap returned on the normal path.
            return Collections.emptyMap();
        }

        // Splits on commas without trimming, so in "640x480, 320x240" the entry " 320x240" fails
        // the digital pattern and is dropped.
        String[] resolutions = OnviftResolution.split(RESOLUTIONS_SEPARATOR);
        String videoMode = VideoModeParser.parseVideoMode(map, videoSource);
        for (String r : resolutions) {
            Resolution resolution = ResolutionConverter.parseResolution(r, videoMode);
            if (resolution != null) {
                // If two entries parse to equal Resolutions, the later text replaces the earlier
                // one.
                resolutionMap.put(resolution, r);
            }
        }
        return resolutionMap;
    }
}
