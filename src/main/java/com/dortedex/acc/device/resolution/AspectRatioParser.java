package com.dortedex.acc.device.resolution;

import android.text.TextUtils;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.data.AspectRatio;
import com.dortedex.lib.media.data.Resolution;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Derives a video source's aspect ratio from device parameters.
 */
public final class AspectRatioParser {

    private static final String PARAM_IMAGE_ID_APPEARANCE_RESOLUTION =
            "Image.I%d.Appearance.Resolution";
    private static final String PARAM_IMAGE_ALL_APPEARANCE_RESOLUTION =
            "Image.*.Appearance.Resolution";
    private static final String PARAM_IMAGE_SOURCE_I0_SENSOR_ASPECT_RATIO =
            "ImageSource.I0.Sensor.AspectRatio";

    /** Parameters needed for parsing a [@link AspectRatio] from resolution parameters. */
    public static final Set<String> ASPECT_RATIO_PARAMETERS;
    static {
        Set<String> set = new HashSet<>();
        set.add(PARAM_IMAGE_ALL_APPEARANCE_RESOLUTION);
        set.add(PARAM_IMAGE_SOURCE_I0_SENSOR_ASPECT_RATIO);
        set.addAll(VideoModeParser.VIDEO_MODE_PARAMETERS);
        ASPECT_RATIO_PARAMETERS = Collections.unmodifiableSet(set);
    }

    private AspectRatioParser() {}

    /**
     * Parse list of parameters to find resolution for specified channel. If no aspect ratio can be
     * found for the specified channel, it will try to find the sensor aspect ratio of channel 0.
     * If NO aspect ratio can be found, UNKNOWN will be returned.
     */
    public static AspectRatio parseAspectRatio(
            Map<String, String> parameters, int videoSourceIndex) {

        AspectRatio aspectRatio = AspectRatio.UNKNOWN;

        // Index 0 never reads its own Image.I0 resolution and goes straight to the sensor
        // fallback. Index 2 reads "Image.I2.Appearance.Resolution".
        if (videoSourceIndex > 0) {
            String resolutionParamName =
                    String.format(Locale.US, PARAM_IMAGE_ID_APPEARANCE_RESOLUTION,
                            videoSourceIndex);
            String videoMode = VideoModeParser.parseVideoMode(parameters, videoSourceIndex);
            aspectRatio = parseFromResolutionString(parameters.get(resolutionParamName), videoMode);
        }

        // Check if we have aspect ratio from video source index yet.
        // If not, check for fallback aspect ratio.
        if (aspectRatio == AspectRatio.UNKNOWN) {
            // Try fallback sensor aspect ratio of video source 0.
            aspectRatio = parseFromAspectRatioString(parameters.get(
                    PARAM_IMAGE_SOURCE_I0_SENSOR_ASPECT_RATIO));
        }
        return aspectRatio;
    }

    /**
     * Gives UNKNOWN for null, empty, or a string ResolutionConverter cannot parse.
     */
    private static AspectRatio parseFromResolutionString(String resolution, String videoMode) {
        if (TextUtils.isEmpty(resolution)) {
            return AspectRatio.UNKNOWN;
        }
        Resolution resolutionObject = ResolutionConverter.parseResolution(resolution, videoMode);
        if (resolutionObject == null) {
            return AspectRatio.UNKNOWN;
        }
        return AspectRatio.calculate(resolutionObject.getWidth(), resolutionObject.getHeight());
    }

    private static AspectRatio parseFromAspectRatioString(String aspectRatioString) {
        if (TextUtils.isEmpty(aspectRatioString)) {
            return AspectRatio.UNKNOWN;
        }

        // Expects "X:Y", so "16:9" gives calculate(16, 9). "16:9:1" or "169" fall through to
        // UNKNOWN without logging, and non-numeric parts log a warning.
        String[] ratios = aspectRatioString.split(":");
        if (ratios.length == 2) {
            try {
                int ratioX = Integer.parseInt(ratios[0]);
                int ratioY = Integer.parseInt(ratios[1]);
                return AspectRatio.calculate(ratioX, ratioY);
            } catch (NumberFormatException ignored) {
                AxisLog.w("Unable to parse resolution from " + aspectRatioString);
            }
        }
        return AspectRatio.UNKNOWN;
    }

}
