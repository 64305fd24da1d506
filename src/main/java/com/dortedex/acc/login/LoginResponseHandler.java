/*
 * Turns the finished parameter-fetch task of one login attempt into stored data and a listener
 * callback. A cancelled task is ignored. A faulted task is mapped to a no-contact or
 * invalid-credentials callback. A result is first checked against the expected serial number. On a
 * match, the handler saves stream profiles and fills the shared ConnectionInfo with role,
 * firmware, source count and stream authentication method. It then writes selected parameters and
 * the audio status through the ContentResolver, and reports success last. getParametersToFetch
 * gives the keys the fetch must request for this handling to find its values.
 */
package com.dortedex.acc.login;

import android.content.ContentResolver;

import bolts.Task;

import com.dortedex.acc.data.ConnectionInfo;
import com.dortedex.acc.database.DeviceParamDatabaseWriter;
import com.dortedex.acc.device.audio.AudioStatus;
import com.dortedex.acc.device.audio.AudioStatusDatabaseWriter;
import com.dortedex.acc.device.audio.AudioStatusParser;
import com.dortedex.acc.device.lightcontrol.LightControlParser;
import com.dortedex.acc.device.model.ModelNameParser;
import com.dortedex.acc.device.producttype.ProductTypeParser;
import com.dortedex.acc.device.videosource.VideoSourceParser;
import com.dortedex.acc.enums.UserRole;
import com.dortedex.acc.video.streamprofile.StreamProfileDb;
import com.dortedex.lib.data.Version;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.data.StreamProfile;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod;
import com.dortedex.lib.vapix3.InvalidCredentialsVapixException;
import com.dortedex.lib.vapix3.NoContactVapixException;

import java.text.ParseException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class LoginResponseHandler {
    /**
     * The firmware window used only when the RTSP-over-HTTP parameter is missing: versions from
     * 4.0 up to, but not including, 5.70 stream over HTTP.
     */
    private static final Version MINIMUM_CAMERA_FW_FOR_RTSP_AUTHENTICATION = new Version(5, 70);
    private static final Version DOORSTATION_MAXIMUM_FW = new Version(4, 0);
    /**
     * Parameters copied to the device parameter database after a login. They are also part of the
     * fetch list, so the values are present in the response.
     */
    private static final Set<String> PARAMETERS_TO_BE_SAVED_TO_PARAMS_DB = Collections.unmodifiableSet(new HashSet<String>() {{
        addAll(VideoSourceParser.VIDEO_SOURCE_PARAMETERS);
        addAll(LightControlParser.LIGHT_CONTROL_PARAMETERS);
        addAll(ProductTypeParser.PRODUCT_TYPE_PARAMETERS);
        addAll(ModelNameParser.MODEL_NAME_PARAMETERS);
    }});

    private static final String ANONYMOUS_VIEWER_ACTIVE_STRING = "anonymous";

    private AddressLoginListener listener;
    private ConnectionInfo connectionInfo;
    /**
     * Accepts only the profile names ACC_High or ACC_Low followed by an optional number; group 2
     * holds the digits, which may be empty.
     */
    private final Pattern namePattern = Pattern.compile("^(ACC_High|ACC_Low)(\\d*)$");
    private final ContentResolver contentResolver;

    LoginResponseHandler(AddressLoginListener listener, ConnectionInfo connectionInfo, ContentResolver contentResolver) {
        this.listener = listener;
        this.connectionInfo = connectionInfo;
        this.contentResolver = contentResolver;
    }

    /**
     * Union of the parser's keys, the video source keys, the parameter-database keys and the audio
     * status keys for the given source. The audio keys depend on the source index, so the set is
     * built on each call.
     */
    static Set<String> getParametersToFetch(int videoSource) {
        Set<String> set = new HashSet<>();
        set.addAll(CameraLoginParametersParser.PARAMETERS_TO_FETCH);
        set.addAll(VideoSourceParser.VIDEO_SOURCE_PARAMETERS);
        set.addAll(PARAMETERS_TO_BE_SAVED_TO_PARAMS_DB);
        set.addAll(getParametersToSaveToRuntimeCameraDb(videoSource));
        return Collections.unmodifiableSet(set);
    }

    void handleResponse(Task<Map<String, String>> task) {
        if (task.isCancelled()) {
            return;
        } else if (task.isFaulted()) {
            notifyError(task);
            return;
        }

        Map<String, String> parametersMap = task.getResult();
        CameraLoginParametersParser parser = new CameraLoginParametersParser(parametersMap);

        // A missing serial number parses as null and also counts as a mismatch. The check comes
        // before any write, so nothing is stored under this serial for a device that answered with
        // another one.
        if (!connectionInfo.getSerialNumber().equals(parser.parseSerialNumber())) {
            AxisLog.d("Serial number mismatch - no contact.");
            notifyNoContactError(connectionInfo);
            return;
        }

        // The video mode is resolved before the profiles because resolution parsing depends on it.
        String videoMode = getValidVideoMode(parser.parseVideoMode(connectionInfo.getVideoSource()));

        saveStreamProfiles(parser.parseSerialNumber(), parser.parseStreamProfiles(videoMode));

        // Only an exact, case-sensitive match with anonymous changes the role, and the role is
        // then set to VIEWER whatever it was before.
        if (isAnonymousViewerActive(parser.parseAnonymousViewer())) {
            connectionInfo.setAnonymousViewerActive(true);
            connectionInfo.setUserRole(UserRole.VIEWER);
        }

        connectionInfo.setFirmwareVersion(Version.fromStringAllowUnknownVersion(
                parser.parseFirmwareVersion()
        ));
        connectionInfo.setNumberOfVideoSources(VideoSourceParser.parseNumberOfVideoSources(parametersMap));
        // A missing parameter surfaces as ParseException and is passed on as null. The choice then
        // falls back to the firmware version set just above, so that version must be set first.
        try {
            boolean httpAuthRtspOverHttp = parser.parseHttpAuthRtspOverHttp();
            connectionInfo.setStreamAuthenticationMethod(decideStreamAuthenticationMethod(
                    httpAuthRtspOverHttp, connectionInfo.getFirmwareVersion())
            );
        } catch (ParseException e) {
            connectionInfo.setStreamAuthenticationMethod(
                    decideStreamAuthenticationMethod(null, connectionInfo.getFirmwareVersion()));
        }

        saveCameraParamsToDb(parser.parseSerialNumber(), connectionInfo.getVideoSource(), parser.getParameterMap());

        notifyLoginSuccessful(connectionInfo);
    }

    /**
     * Anything other than ntsc in any letter case, including null, becomes pal; an ntsc value
     * keeps the camera's own casing.
     */
    private String getValidVideoMode(String videoModeFromCamera) {
        return "ntsc".equalsIgnoreCase(videoModeFromCamera) ? videoModeFromCamera : "pal";
    }

    /**
     * Profiles whose names don't match the pattern are not saved. The trailing number is
     * one-based: ACC_High3 is stored as id 2, and ACC_Low with no number as id 0. High and Low
     * share the same ids, so ACC_High2 and ACC_Low2 both get id 1.
     */
    private void saveStreamProfiles(String serialNumber, List<StreamProfile> streamProfiles) {
        for (StreamProfile streamProfile : streamProfiles) {
            String streamProfileName = streamProfile.getName();

            Matcher nameMatcher = namePattern.matcher(streamProfileName);
            if (nameMatcher.find()) {
                String matchedNumber = nameMatcher.group(2);
                int profileId = 0;
                if (!matchedNumber.isEmpty()) {
                    // We found a number and the profile id 0 represents the first stream profile, so we subtract 1
                    profileId = Integer.parseInt(matchedNumber) - 1;
                }
                new StreamProfileDb(serialNumber, profileId, streamProfile).save();
            }
        }
    }

    private boolean isAnonymousViewerActive(String anonymousViewerParameter) {
        return ANONYMOUS_VIEWER_ACTIVE_STRING.equals(anonymousViewerParameter);
    }

    /**
     * When the parameter is present, true selects HTTP and false selects RTSP. When it is null,
     * firmware 5.50 is at least 4.0 and below 5.70, so it gets HTTP, while 3.10 or 6.0 get RTSP.
     */
    private StreamAuthenticationMethod decideStreamAuthenticationMethod(Boolean httpAuthRtspOverHttp, Version firmwareVersion) {
        if (httpAuthRtspOverHttp == null) {
            // The parameter is missing, so decide from the firmware version.
            if (firmwareVersion.isGreaterThanOrEqual(DOORSTATION_MAXIMUM_FW) && !firmwareVersion.isGreaterThanOrEqual(MINIMUM_CAMERA_FW_FOR_RTSP_AUTHENTICATION)) {
                AxisLog.d("Firmware is higher than 4.0 but lower than 5.70, choosing HTTP as streaming method.");
                return StreamAuthenticationMethod.HTTP;
            }
            AxisLog.d("Firmware is either lower than 4.0 (probably a doorstation) or higher than 5.70, choosing RTSP as streaming method.");
            return StreamAuthenticationMethod.RTSP;
        }
        return httpAuthRtspOverHttp ? StreamAuthenticationMethod.HTTP : StreamAuthenticationMethod.RTSP;
    }

    /**
     * The parameter database is updated only when at least one listed key was present. The audio
     * status for the source is parsed and written on every successful login.
     */
    private void saveCameraParamsToDb(String serialNumber, int videoSource, Map<String, String> parametersMap) {
        Map<String, String> cameraParamsMap = filterParametersToParamDb(parametersMap);
        if (cameraParamsMap.isEmpty()) {
            AxisLog.d("None of the specified camera params were found to save to database.");
        } else {
            AxisLog.d("Save parameters to param DB: " + cameraParamsMap);
            new DeviceParamDatabaseWriter(contentResolver).update(cameraParamsMap, serialNumber);
        }
        AudioStatus audioStatus = AudioStatusParser.parseAudioStatus(videoSource, parametersMap);
        AxisLog.d("Saving audio status " + audioStatus.toString() + " to DB for device with serial number " + serialNumber + " and video source " + videoSource);
        new AudioStatusDatabaseWriter(contentResolver).writeAudioStatus(audioStatus, serialNumber, videoSource);
    }

    /**
     * Errors other than the two known VAPIX exceptions are reported as no contact, so a faulted
     * task gives one callback, or none when no listener is set.
     */
    private void notifyError(Task<Map<String, String>> task) {
        if (task.getError() instanceof NoContactVapixException) {
            AxisLog.d("Login attempt failed, no contact: " + task.getError());
            notifyNoContactError(connectionInfo);

        } else if (task.getError() instanceof InvalidCredentialsVapixException) {
            AxisLog.d("Log in attempt failed, unauthorized: " + task.getError());
            notifyInvalidCredentials(connectionInfo);

        } else {
            AxisLog.d("Login attempt failed, unexpected error, treating as no contact: " + task.getError());
            notifyNoContactError(connectionInfo);
        }
    }

    /**
     * Each notify method does nothing when the listener is null.
     */
    private void notifyNoContactError(ConnectionInfo connectionInfo) {
        if (listener != null) {
            listener.onNoContact(connectionInfo);
        }
    }

    private void notifyInvalidCredentials(ConnectionInfo connectionInfo) {
        if (listener != null) {
            listener.onInvalidCredentials(connectionInfo);
        }
    }

    private void notifyLoginSuccessful(ConnectionInfo connectionInfo) {
        if (listener != null) {
            listener.onLoginSuccessful(connectionInfo);
        }
    }

    private static Set<String> getParametersToSaveToRuntimeCameraDb(int videoSource) {
        return AudioStatusParser.getAudioStatusParameters(videoSource);
    }

    /**
     * Copies only listed keys that have a non-null value. When none are found, an immutable empty
     * map is returned instead.
     */
    private Map<String, String> filterParametersToParamDb(Map<String, String> parametersMap) {
        Map<String, String> resultMap = new HashMap<>();

        for (String parameter : PARAMETERS_TO_BE_SAVED_TO_PARAMS_DB) {
            String value = parametersMap.get(parameter);
            if (value == null) {
                continue;
            }
            resultMap.put(parameter, value);
        }

        if (resultMap.isEmpty()) {
            return Collections.emptyMap();
        }

        return resultMap;
    }
}
