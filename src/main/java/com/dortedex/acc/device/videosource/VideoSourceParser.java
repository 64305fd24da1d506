/*
 * Works out how many video sources a device has from four device parameters. Callers fetch the
 * keys listed in VIDEO_SOURCE_PARAMETERS and then call parseNumberOfVideoSources. A source count
 * above one wins. Otherwise the view count is used, forced to one when the firmware is known to be
 * older than 5.50 and no tilt orientation is reported.
 */
package com.dortedex.acc.device.videosource;

import com.dortedex.lib.data.Version;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class VideoSourceParser {
    private static final String PARAM_NBR_OF_VIEWS = "properties.Image.NbrOfViews";
    private static final String PARAM_NBR_OF_SOURCES = "ImageSource.NbrOfSources";
    private static final String PARAM_FIRMWARE_VERSION = "Properties.Firmware.Version";
    private static final String PARAM_CAMERATILT_ORIENTATION = "ImageSource.I0.CameraTiltOrientation";
    public static final Set<String> VIDEO_SOURCE_PARAMETERS = Collections.unmodifiableSet(new HashSet<String>() {{
        add(PARAM_NBR_OF_SOURCES);
        add(PARAM_NBR_OF_VIEWS);
        add(PARAM_FIRMWARE_VERSION);
        add(PARAM_CAMERATILT_ORIENTATION);
    }});

    /**
     * Returns the number of video sources in a device
     *
     * @param videoSourcesParameters A map of parameter-value pairs
     * @return Number of video sources
     */
    public static int parseNumberOfVideoSources(Map<String, String> videoSourcesParameters) {
        String nbrOfViews = videoSourcesParameters.get(PARAM_NBR_OF_VIEWS);
        String nbrOfSources = videoSourcesParameters.get(PARAM_NBR_OF_SOURCES);
        String firmwareVersion = videoSourcesParameters.get(PARAM_FIRMWARE_VERSION);
        String isTilted = videoSourcesParameters.get(PARAM_CAMERATILT_ORIENTATION);
        // Throws NumberFormatException if the views parameter is missing or not an integer,
        // whereas a missing sources parameter just counts as zero.
        int views = Integer.parseInt(nbrOfViews);
        int sources = 0;
        if (nbrOfSources != null) {
            sources = Integer.parseInt(nbrOfSources);
        }
        // Example: firmware 5.40, four views, one source and no tilt key gives 1, but with the
        // tilt key present it gives 4; an unreadable firmware version is never treated as older.
        if (isFirmwareOlderThan550(firmwareVersion) && isTilted == null) {
            views = 1;
        }
        return sources > 1 ? sources : views;
    }

    private static boolean isFirmwareOlderThan550(String firmwareVersionString) {
        Version version550 = Version.fromString("5.50");
        Version firmwareVersion = Version.fromStringAllowUnknownVersion(firmwareVersionString);
        if (firmwareVersion.equals(Version.UNKNOWN_VERSION)) {
            return false;
        }
        return !firmwareVersion.isGreaterThanOrEqual(version550);
    }
}
