/*
 * Reads login-related values from a flat map of camera parameter keys to string values, supplied
 * by the caller. The static key set tells callers which parameters to request. An instance then
 * answers single-key lookups, builds stream profiles by pairing each profile Name key with its
 * sibling Parameters key, and reads yes/true flags. The map is held by reference and only read, so
 * the methods can be called in any order and as often as needed.
 */
package com.dortedex.acc.login;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.data.Resolution;
import com.dortedex.lib.media.data.ResolutionUtils;
import com.dortedex.lib.media.data.StreamProfile;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CameraLoginParametersParser {
    private static final String PARAM_SERIAL_NUMBER = "properties.system.serialnumber";
    private static final String PARAM_NBR_OF_SOURCES = "ImageSource.NbrOfSources";
    private static final String PARAM_FIRMWARE_VERSION = "Properties.Firmware.Version";
    private static final String PARAM_CAMERATILT_ORIENTATION = "ImageSource.I0.CameraTiltOrientation";
    private static final String PARAM_ANONYMOUS_VIEWER_ACTIVE = "System.BoaProtViewer";
    private static final String PARAM_IMAGE_SOURCE_DETECTED_TYPE = "ImageSource.*.Video.DetectedType";
    private static final String PARAM_HTTP_AUTH_RTSP_OVER_HTTP = "System.HTTPAuthRTSPOverHTTP";
    private static final String PARAM_CONTROL_LIGHT_SUPPORT = "Properties.LightControl.LightControl";
    private static final String PROFILE_KEY_PARAMETERS_PART = "Parameters";
    private static final String PROFILE_KEY_NAME_PART = "Name";
    private static final String PARAM_STREAM_PROFILE = "StreamProfile";
    private static final String YES = "yes";

    /**
     * Keys to request from the camera. It holds the wildcard form of the detected-type key and the
     * bare StreamProfile group name exactly as written, and it cannot be modified after the static
     * block runs.
     */
    static final Set<String> PARAMETERS_TO_FETCH;

    static {
        Set<String> set = new HashSet<String>() {{
            add(PARAM_SERIAL_NUMBER);
            add(PARAM_NBR_OF_SOURCES);
            add(PARAM_FIRMWARE_VERSION);
            add(PARAM_CAMERATILT_ORIENTATION);
            add(PARAM_ANONYMOUS_VIEWER_ACTIVE);
            add(PARAM_IMAGE_SOURCE_DETECTED_TYPE);
            add(PARAM_HTTP_AUTH_RTSP_OVER_HTTP);
            add(PARAM_CONTROL_LIGHT_SUPPORT);
            add(PARAM_STREAM_PROFILE);
        }};
        PARAMETERS_TO_FETCH = Collections.unmodifiableSet(set);
    }

    private Map<String, String> parameterMap = new HashMap<>();
    /**
     * Matches keys such as StreamProfile.S2.Name; the digits after S may be absent, and the key
     * must end in Name.
     */
    private Pattern streamProfilePattern = Pattern.compile("^StreamProfile\\.S\\d*\\..*Name$");

    CameraLoginParametersParser(Map<String, String> parameterMap) {
        this.parameterMap = parameterMap;
    }

    String parseSerialNumber() {
        return parameterMap.get(PARAM_SERIAL_NUMBER);
    }

    /**
     * Visits each map entry once. For each profile Name key it looks up the Parameters key of the
     * same profile, e.g. StreamProfile.S0.Name with StreamProfile.S0.Parameters, and parses that
     * value under the Name value. A profile is skipped when it has no Parameters key or its
     * parameters can't be parsed, and one equal to a profile already listed is not added again.
     * The result follows the map's iteration order.
     */
    List<StreamProfile> parseStreamProfiles(String videoMode) {
        List<StreamProfile> listStreamProfiles = new ArrayList<>();
        for (Map.Entry<String, String> entry : parameterMap.entrySet()) {
            String paramKey = entry.getKey();
            String paramValue = entry.getValue();
            Matcher stremProfileMatcher = streamProfilePattern.matcher(paramKey);
            if (stremProfileMatcher.find()) {
                // String.replace rewrites every occurrence of Name in the key, not only the
                // suffix. The looked-up value is the Parameters string, while the Name key's own
                // value becomes the profile name.
                String profileName = getRelatedParamValue(paramKey, PROFILE_KEY_NAME_PART, PROFILE_KEY_PARAMETERS_PART);
                if (profileName == null) {
                    continue;
                }
                StreamProfile streamProfile = parseStreamProfile(paramValue, profileName, videoMode);
                if (streamProfile != null && !listStreamProfiles.contains(streamProfile)) {
                    listStreamProfiles.add(streamProfile);
                }
            }
        }
        return listStreamProfiles;
    }

    /**
     * Parses an ampersand-separated key=value list. For example,
     * resolution=640x480&fps=15&videocodec=h264 gives fps 15, codec h264 and the resolution parsed
     * for the video mode. Any piece without exactly one equals sign returns null for the whole
     * profile; this includes an empty string, and also fps= with no value, because split drops the
     * trailing empty part. A non-numeric fps throws NumberFormatException to the caller. Unknown
     * keys are ignored, absent keys leave fps 0, null strings and a 0x0 resolution, and the id is
     * always 0.
     */
    private StreamProfile parseStreamProfile(String name, String paramValue, String videoMode) {
        int fps = 0;
        String resolutionString = null;
        String videoCodecString = null;
        Resolution resolution = new Resolution(0, 0);

        String[] params = paramValue.split("&");
        for (String p : params) {
            String[] keyvalues = p.split("=");
            if (keyvalues.length != 2) {
                AxisLog.e("Invalid param in streamProfile, abort parsing.");
                return null;
            }
            if (keyvalues[0].equals("fps")) {
                fps = Integer.parseInt(keyvalues[1]);
            }
            if(keyvalues[0].equals("resolution")) {
                resolutionString = keyvalues[1];
                resolution = parseResolution(resolutionString, videoMode);
            }
            if(keyvalues[0].equals("videocodec")) {
                videoCodecString = keyvalues[1];
            }
        }
        return new StreamProfile(0, name, resolutionString, fps, videoCodecString, resolution);
    }

    /**
     * Falls back to 0x0 when the utility returns null, so a profile never carries a null
     * resolution.
     */
    private Resolution parseResolution(String resolutionString, String videoMode) {
        Resolution resolution = ResolutionUtils.parseResolution(resolutionString, videoMode);
        if (resolution == null) {
            resolution = new Resolution(0, 0);
        }

        return resolution;
    }

    public String parseAnonymousViewer() {
        return parameterMap.get(PARAM_ANONYMOUS_VIEWER_ACTIVE);
    }

    public String parseFirmwareVersion() {
        return parameterMap.get(PARAM_FIRMWARE_VERSION);
    }

    /**
     * Puts the source index into the wildcard key, e.g. source 1 reads
     * ImageSource.I1.Video.DetectedType. Returns null if that key is absent.
     */
    public String parseVideoMode(int videoSource) {
        String paramName = PARAM_IMAGE_SOURCE_DETECTED_TYPE.replace("*", "I" + videoSource);
        return parameterMap.get(paramName);
    }

    /**
     * Absence is signalled by ParseException rather than false, so a missing parameter can be told
     * apart from one set to no.
     */
    public boolean parseHttpAuthRtspOverHttp() throws ParseException {
        String httpAuthRtspOverRtsp = parameterMap.get(PARAM_HTTP_AUTH_RTSP_OVER_HTTP);
        if (httpAuthRtspOverRtsp == null) {
            throw new ParseException(PARAM_HTTP_AUTH_RTSP_OVER_HTTP + " didn't exist!", 0);
        }
        return parseBoolean(httpAuthRtspOverRtsp);
    }

    public Map<String, String> getParameterMap() {
        return parameterMap;
    }

    protected String getRelatedParamValue(String paramKey, String srchStr, String newStr) {
        String valueKey = paramKey.replace(srchStr, newStr);
        return parameterMap.get(valueKey);
    }

    /**
     * True for yes or true in any letter case; every other value, and null, gives false.
     */
    protected boolean parseBoolean(String value) {
        if (value != null) {
            return YES.equalsIgnoreCase(value) || Boolean.parseBoolean(value);
        } else {
            return false;
        }
    }
}
