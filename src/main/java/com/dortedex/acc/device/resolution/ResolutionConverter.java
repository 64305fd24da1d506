/*
 * Converts resolution text into Resolution objects and back. Named analog formats such as "CIF"
 * resolve through a lookup table chosen by video mode, PAL or NTSC. Other text must have the form
 * "<width>x<height>". resolutionString produces the same "WxH" form that parseDigitalResolution
 * accepts, so digital sizes round-trip.
 */
package com.dortedex.acc.device.resolution;

import com.dortedex.lib.media.data.Resolution;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResolutionConverter {

    public static final String VIDEO_MODE_PAL = "PAL";
    public static final String VIDEO_MODE_NTSC = "NTSC";

    /**
     * The match is anchored to the whole string and accepts digits only: "640x480" matches, while
     * " 640x480" and "640X480" do not. A digit run too large for an int makes parseInt throw
     * NumberFormatException.
     */
    private static final Pattern DIGITAL_RESOLUTION_PATTERN = Pattern.compile("^(\\d+)x(\\d+)$");

    /**
     * PAL sizes keyed by exact, case-sensitive format names; "2CIF Expanded" and "4CIF" give the
     * same size.
     */
    private static final Map<String, Resolution> ANALOG_RESOLUTIONS_PAL;
    static {
        // Don't forget: Width x height
        Map<String, Resolution> resolutionsPal = new HashMap<>();
        resolutionsPal.put("QCIF", new Resolution(160, 120));
        resolutionsPal.put("CIF", new Resolution(320, 240));
        resolutionsPal.put("2CIF", new Resolution(384, 288));
        resolutionsPal.put("2CIF Expanded", new Resolution(704, 528));
        resolutionsPal.put("4CIF", new Resolution(704, 528));
        resolutionsPal.put("16CIF", new Resolution(1408, 1056));
        resolutionsPal.put("D1", new Resolution(800, 600));

        ANALOG_RESOLUTIONS_PAL = Collections.unmodifiableMap(resolutionsPal);
    }

    /**
     * Same keys as the PAL table with NTSC sizes; for example, "CIF" is 352x240 here and 320x240
     * under PAL.
     */
    private static final Map<String, Resolution> ANALOG_RESOLUTIONS_NTSC;
    static {
        // Don't forget: Width x height
        Map<String, Resolution> resolutionsNtsc = new HashMap<>();
        resolutionsNtsc.put("QCIF", new Resolution(176, 120));
        resolutionsNtsc.put("CIF", new Resolution(352, 240));
        resolutionsNtsc.put("2CIF", new Resolution(704, 240));
        resolutionsNtsc.put("2CIF Expanded", new Resolution(704, 480));
        resolutionsNtsc.put("4CIF", new Resolution(704, 480));
        resolutionsNtsc.put("16CIF", new Resolution(1408, 960));
        resolutionsNtsc.put("D1", new Resolution(720, 480));

        ANALOG_RESOLUTIONS_NTSC = Collections.unmodifiableMap(resolutionsNtsc);
    }

    /**
     * The video mode must be exactly "PAL" or "NTSC", or the result is null, even for digital text
     * such as "1920x1080". ("D1", "NTSC") gives 720x480, ("1280x720", "PAL") gives 1280x720, and
     * ("D1", null) gives null.
     */
    public static Resolution parseResolution(String text, String videoMode) {
        if (text == null) {
            return null;
        }
        Map<String, Resolution> resolutionMap;
        if (VIDEO_MODE_PAL.equals(videoMode)) {
            resolutionMap = ANALOG_RESOLUTIONS_PAL;
        } else if (VIDEO_MODE_NTSC.equals(videoMode)) {
            resolutionMap = ANALOG_RESOLUTIONS_NTSC;
        } else {
            return null;
        }

        if (resolutionMap.containsKey(text)) {
            return resolutionMap.get(text);
        } else {
            // Did not find analog resolution. Return Resolution parsed as digital resolution.
            return parseDigitalResolution(text);
        }
    }

    /**
     * Needs no video mode; returns null for null text or text that does not match the pattern.
     */
    public static Resolution parseDigitalResolution(String text) {
        if (text == null) {
            return null;
        }
        Resolution resolution = null;
        Matcher matcher = DIGITAL_RESOLUTION_PATTERN.matcher(text);
        if (matcher.find()) {
            int width = Integer.parseInt(matcher.group(1));
            int height = Integer.parseInt(matcher.group(2));
            resolution = new Resolution(width, height);
        }
        return resolution;
    }

    public static String resolutionString(Resolution resolution) {
        String resolutionString = null;
        if (resolution != null) {
            // Locale.US keeps the digits ASCII whatever the device locale is; a null resolution
            // gives null.
            resolutionString = String.format(Locale.US, "%dx%d",
                    resolution.getWidth(), resolution.getHeight());
        }
        return resolutionString;
    }
}
