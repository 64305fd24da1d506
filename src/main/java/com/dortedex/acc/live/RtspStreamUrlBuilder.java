/*
 * Assembles an RTSP URL for a camera media endpoint. Its inputs are optional credentials, host and
 * port, a stream profile with a camera number, a tunnel serial number and an overlay switch. The
 * setters only store values and return the builder for chaining. All the assembly happens in
 * toString, which reflects whatever has been set when it is called.
 */
package com.dortedex.acc.live;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class RtspStreamUrlBuilder {
    private static final String RTSP_PROTOCOL = "rtsp://";
    private static final String MEDIA_CGI_PATH = "axis-media/media.amp";
    private static final String PARAM_KEY_STREAMPROFILE = "streamprofile";
    private static final String PARAM_KEY_CAMERA = "camera";
    private static final String PARAM_KEY_ACL_CAMERA = "Axis-Orig-Sw";
    /**
     * Sentinel meaning no camera was set; while it holds, the stream profile and camera parameters
     * are left out.
     */
    private static final int CAMERA_SOURCE_UNDEFINED = Integer.MIN_VALUE;
    private static final int CAMERA_SOURCE_DEFAULT = 1;
    /**
     * Pairs appended when overlays are disabled; because this is a HashMap, their order in the URL
     * is not fixed.
     */
    private static final Map<String, String> DISABLE_OVERLAY_PARAMS =
            new HashMap<String, String>() {{
                put("clock", "0");
                put("date", "0");
                put("text", "0");
                put("textbackgroundcolor", "transparent");
            }};
    private String address;
    private int port;
    private int cameraSource = CAMERA_SOURCE_UNDEFINED;
    private String streamProfileName;
    private String streamProfileSerialNumber;
    private String username;
    private String password;
    private boolean disableOverlays;

    public RtspStreamUrlBuilder disableOverlays() {
        disableOverlays = true;
        return this;
    }

    public RtspStreamUrlBuilder setAddressAndPort(String address, int port) {
        this.address = address;
        this.port = port;
        return this;
    }

    public RtspStreamUrlBuilder setStreamProfileNameAndCameraSource(String name, int camera) {
        streamProfileName = name;
        // Stores the camera number one-based. Camera 0 becomes 1, the default, which toString
        // leaves out of the URL; camera 1 becomes camera=2. An input of Integer.MAX_VALUE
        // overflows to the undefined sentinel.
        cameraSource = camera + 1;
        return this;
    }

    public RtspStreamUrlBuilder setTunnelCameraStreamProfileSerialNumber(String serialNumber) {
        streamProfileSerialNumber = serialNumber;
        return this;
    }

    public RtspStreamUrlBuilder setUsernameAndPassword(String username, String password) {
        this.username = username;
        this.password = password;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(RTSP_PROTOCOL);
        // Credentials are added only when both are non-empty, and are appended URL
        // encoded.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            urlBuilder.append(Uri.encode(username));
            urlBuilder.append(':');
            urlBuilder.append(Uri.encode(password));
            urlBuilder.append('@');
        }
        urlBuilder.append(address);
        urlBuilder.append(':');
        urlBuilder.append(port);
        urlBuilder.append('/');
        urlBuilder.append(MEDIA_CGI_PATH);
        urlBuilder.append('?');
        // Example: profile ACC_Low, camera 1 and serial S1 give streamprofile=ACC_Low_S1&camera=2.
        // Without a name or a camera, neither parameter is written.
        if (!TextUtils.isEmpty(streamProfileName) && cameraSource != CAMERA_SOURCE_UNDEFINED) {
            urlBuilder.append(PARAM_KEY_STREAMPROFILE);
            urlBuilder.append('=');
            urlBuilder.append(streamProfileName);
            // If it's a tunnel camera we need to add the serial number of the camera
            if (!TextUtils.isEmpty(streamProfileSerialNumber)) {
                urlBuilder.append('_');
                urlBuilder.append(streamProfileSerialNumber);
            }
            if (cameraSource != CAMERA_SOURCE_DEFAULT) {
                urlBuilder.append('&');
                urlBuilder.append(PARAM_KEY_CAMERA);
                urlBuilder.append('=');
                urlBuilder.append(cameraSource);
            }
        }
        // This flag is written into every URL, whatever else has been set.
        urlBuilder.append('&');
        urlBuilder.append(PARAM_KEY_ACL_CAMERA);
        urlBuilder.append('=');
        urlBuilder.append(true);

        // Only one branch runs, so disableOverlays has no effect once a serial number is set.
        if (!TextUtils.isEmpty(streamProfileSerialNumber)) {
            // A tunnel camera gets the device parameter instead of the overlay parameters
            urlBuilder.append('&');
            urlBuilder.append("device");
            urlBuilder.append("=");
            urlBuilder.append(streamProfileSerialNumber);
        } else if (disableOverlays) {
            for (Map.Entry<String, String> entry : DISABLE_OVERLAY_PARAMS.entrySet()) {
                urlBuilder.append('&');
                urlBuilder.append(entry.getKey());
                urlBuilder.append('=');
                urlBuilder.append(entry.getValue());
            }
        }
        return urlBuilder.toString();
    }
}
