package com.dortedex.lib.media.data;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a device's resolution text: an analog name (CIF, 4CIF, D1, ...), whose size depends on
 * the video mode (PAL or NTSC, in any letter case; PAL when unknown), or WIDTHxHEIGHT.
 */
public final class ResolutionUtils {
    private static final Pattern DIGITAL = Pattern.compile("^(\\d+)x(\\d+)$");
    private static final Map<String, Resolution> PAL = new HashMap<>();
    private static final Map<String, Resolution> NTSC = new HashMap<>();

    static {
        PAL.put("QCIF", new Resolution(160, 120));
        PAL.put("CIF", new Resolution(320, 240));
        PAL.put("2CIF", new Resolution(384, 288));
        PAL.put("2CIF Expanded", new Resolution(704, 528));
        PAL.put("4CIF", new Resolution(704, 528));
        PAL.put("16CIF", new Resolution(1408, 1056));
        PAL.put("D1", new Resolution(800, 600));
        NTSC.put("QCIF", new Resolution(176, 120));
        NTSC.put("CIF", new Resolution(352, 240));
        NTSC.put("2CIF", new Resolution(704, 240));
        NTSC.put("2CIF Expanded", new Resolution(704, 480));
        NTSC.put("4CIF", new Resolution(704, 480));
        NTSC.put("16CIF", new Resolution(1408, 960));
        NTSC.put("D1", new Resolution(720, 480));
    }

    private ResolutionUtils() {
    }

    /**
     * Null when the text is neither an analog name nor WIDTHxHEIGHT.
     */
    public static Resolution parseResolution(String resolution, String videoMode) {
        if (resolution == null) {
            return null;
        }
        Resolution analog = ("ntsc".equalsIgnoreCase(videoMode) ? NTSC : PAL).get(resolution);
        if (analog != null) {
            return analog;
        }
        Matcher matcher = DIGITAL.matcher(resolution);
        return matcher.find() ? new Resolution(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2))) : null;
    }
}
