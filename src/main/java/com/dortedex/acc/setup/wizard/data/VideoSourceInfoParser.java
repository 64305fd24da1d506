/*
 * Builds the list of enabled video sources from a flat parameter map by probing per-channel keys
 * for each index from 0 to numberOfChannels minus one. parseVideoSourceInfos drives the loop and
 * calls the two private helpers for each index; no state is kept between calls.
 */
package com.dortedex.acc.setup.wizard.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class VideoSourceInfoParser {

    private VideoSourceInfoParser() {
    }

    /**
     * A channel with no Enabled key counts as enabled, so for numberOfChannels 2 with only index 1
     * disabled, the result holds one entry with id 0. An absent Name key gives a null name.
     */
    static List<VideoSourceInfo> parseVideoSourceInfos(Map<String, String> parametersResponse, int numberOfChannels) {
        List<VideoSourceInfo> videoSourceInfos = new ArrayList<>();
        for (int videoSourceFallbackId = 0; videoSourceFallbackId < numberOfChannels; videoSourceFallbackId++) {
            if (parseVideoSourceEnabled(parametersResponse, videoSourceFallbackId)) {
                String name = parseVideoSourceName(parametersResponse, videoSourceFallbackId);
                videoSourceInfos.add(new VideoSourceInfo(videoSourceFallbackId,
                        name, true));
            }
        }
        return videoSourceInfos;
    }

    private static String parseVideoSourceName(Map<String, String> parametersResponse, int sourceNumber) {
        String videoChannelNumberName = String.format(Locale.US, "Image.I%d.Name", sourceNumber);
        return parametersResponse.get(videoChannelNumberName);
    }

    private static boolean parseVideoSourceEnabled(Map<String, String> parametersResponse, int sourceNumber) {
        String enabledParameterName = String.format(Locale.US, "Image.I%d.Enabled", sourceNumber);
        String enabledString = parametersResponse.get(enabledParameterName);
        // A missing key yields true, so a device that omits the parameter keeps that channel.
        return enabledString == null || BooleanParser.parseBoolean(enabledString);
    }

}
