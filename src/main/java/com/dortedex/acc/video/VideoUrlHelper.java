/*
 * Builds the RTSP addresses for a camera's live stream or stored recording, plus the extra headers
 * a player sends with them. Each public URL method fills a private RtspStreamUrlBuilder from the
 * Camera and turns it into a string. tryModifyUrl then rewrites that string for tunnel cameras and
 * HTTPS, and applyOverlaySettingsToUri adds the overlay parameters last. The tunnel cache is
 * queried by serial number on every call rather than held here.
 */
package com.dortedex.acc.video;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.dortedex.acc.connectionconfiguration.HttpsUrlHelper;
import com.dortedex.acc.connectionconfiguration.TunnelCamerasUrlHelper;
import com.dortedex.acc.data.Camera;
import com.dortedex.acc.data.NonCameraDevice;
import com.dortedex.acc.remoteaccess.LocalProxyWrapper;
import com.dortedex.acc.tunnel.TunnelCamerasCache;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.lib.remoteaccess.proxy.LocalProxy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class VideoUrlHelper {

    /**
     * Query parameters appended, in HashMap iteration order, when the overlay is disabled; they
     * zero the clock, date and text and make the text background transparent.
     */
    private static final Map<String,String> DISABLE_OVERLAY_PARAMS = new HashMap<String,String>() {{
        put("clock", "0");
        put("date", "0");
        put("text", "0");
        put("textbackgroundcolor", "transparent");
    }};

    private Camera camera;
    private String password;
    private boolean isOverlayDisabled = false;

    public VideoUrlHelper(Camera camera, String password) {
        this.camera = camera;
        this.password = password;

        // The password is URL-encoded once so reserved characters cannot break the user:password@
        // part of the RTSP URL, for example "p@ss" becomes "p%40ss"; if encoding throws, the raw
        // password assigned above is kept.
        try {
            this.password = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            AxisLog.exception(e);
        }
    }

    public boolean isOverlayDisabled() {
        return isOverlayDisabled;
    }

    public void setOverlayDisabled(boolean overlayDisabled) {
        this.isOverlayDisabled = overlayDisabled;
    }

    public Uri getRtspLiveUrl(String streamProfileNameSuffix) {
        // The video source is shifted by one for the camera parameter: source 0 becomes camera=1,
        // which the builder omits as the default, while source 2 becomes camera=3.
        RtspStreamUrlBuilder streamUrlBuilder = new RtspStreamUrlBuilder()
                .setAddressAndPort(camera)
                .setStreamProfileNameAndCameraSource(
                        streamProfileNameSuffix,
                        camera.getVideoSource() + 1
                );

        String serialNumber = camera.getSerialNumber();
        Pair tunnelCameraInfo = TunnelCamerasCache.getInstance().getTunnelCameraInfo(serialNumber);

        // For a camera found in the tunnel cache, the serial number is added to the profile name
        // as a suffix, e.g. profile "hd" with serial "ABC" gives streamprofile=hd_ABC.
        if (tunnelCameraInfo != null)
            streamUrlBuilder.setStreamProfileSerialNumber(serialNumber);

        // With the anonymous viewer active no credentials are set, so the URL has no
        // user:password@ part.
        if (!camera.isAnonymousViewerActive())
            streamUrlBuilder.setUsernameAndPassword(camera.getUsername(), password);

        return applyOverlaySettingsToUri(tryModifyUrl(streamUrlBuilder.toString()));
    }

    /**
     * Unlike the live URL this never adds the tunnel serial suffix, though tryModifyUrl still
     * applies the tunnel and HTTPS rewrites.
     */
    public Uri getRtspRecordingUrl(String recordingId) {
        RtspStreamUrlBuilder streamUrlBuilder = new RtspStreamUrlBuilder()
                .setAddressAndPort(camera)
                .setRecordingId(recordingId);

        if (!camera.isAnonymousViewerActive()) {
            streamUrlBuilder.setUsernameAndPassword(camera.getUsername(), password);
        }

        return applyOverlaySettingsToUri(tryModifyUrl(streamUrlBuilder.toString()));
    }

    /**
     * Headers use the camera's own serial unless the tunnel cache has an entry for it, in which
     * case the serial of the device held as that entry's second element is used; a fresh
     * TaskCancellation is passed on each call.
     */
    public Map<String, String> getAdditionalHeaders(String url) {
        String serialNumber = camera.getSerialNumber();
        Pair tunnelCameraPair = TunnelCamerasCache.getInstance().getTunnelCameraInfo(serialNumber);

        if (tunnelCameraPair != null) {
            serialNumber = ((NonCameraDevice) tunnelCameraPair.second).getSerialNumber();
        }

        return LocalProxy.generateProxyHeaderMap(url, serialNumber, new TaskCancellation());
    }

    /**
     * True only when the host is exactly "localhost" and the URL's port equals the local proxy's
     * mapped port.
     */
    public static boolean isRemoteAccessUrl(String url) {
        Uri uri = Uri.parse(url);
        return "localhost".equals(uri.getHost()) && LocalProxyWrapper.getMappedPort() == uri.getPort();
    }

    private Uri applyOverlaySettingsToUri(Uri uri) {
        if (isOverlayDisabled) {
            Uri.Builder builder = uri.buildUpon();

            for (Map.Entry<String, String> param : DISABLE_OVERLAY_PARAMS.entrySet()) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }

            uri = builder.build();
        }

        return uri;
    }

    private Uri tryModifyUrl(String url) {
        String serialNumber = camera.getSerialNumber();
        Pair tunnelCameraInfo = TunnelCamerasCache.getInstance().getTunnelCameraInfo(serialNumber);

        if (tunnelCameraInfo != null) {
            url = new TunnelCamerasUrlHelper().configureUrlAndAppendDeviceIdIfTunnelCamera(url, serialNumber);
        }

        return Uri.parse(new HttpsUrlHelper().configureUrlForHttps(url, camera.getSerialNumber()));
    }

    /**
     * Collects the parts of one RTSP URL; live stream and recording settings are exclusive, since
     * each of those setters clears the other's fields.
     */
    private static class RtspStreamUrlBuilder {

        private static final int VIDEO_SOURCE_UNDEFINED = Integer.MIN_VALUE;
        private static final int VIDEO_SOURCE_DEFAULT = 1;

        private static final String MEDIA_CGI_PATH = "axis-media/media.amp";
        private static final String RTSP_PROTOCOL = "rtsp://";

        private static final String PARAM_KEY_CAMERA = "camera";
        private static final String PARAM_KEY_STREAMPROFILE = "streamprofile";
        private static final String PARAM_KEY_RECORDING_ID = "recordingid";
        private static final String PARAM_KEY_PULL = "pull";

        private static final String PARAM_KEY_ACL_CAMERA = "Axis-Orig-Sw";

        private int port;
        private String address;
        private String username;
        private String password;

        private int cameraSource = VIDEO_SOURCE_UNDEFINED;
        private String streamProfileName;
        private String streamProfileSerialNumber;
        private String recordingId;

        private RtspStreamUrlBuilder setAddressAndPort(Camera camera) {
            address = camera.getAddress();
            port = camera.getPort();
            return this;
        }

        private RtspStreamUrlBuilder setUsernameAndPassword(String username, String password) {
            this.username = username;
            this.password = password;
            return this;
        }

        private RtspStreamUrlBuilder setStreamProfileNameAndCameraSource(String name, int cameraSource) {
            recordingId = null;
            streamProfileName = name;
            this.cameraSource = cameraSource;

            return this;
        }

        private RtspStreamUrlBuilder setStreamProfileSerialNumber(String serialNumber) {
            streamProfileSerialNumber = serialNumber;
            return this;
        }

        private RtspStreamUrlBuilder setRecordingId(String recordingId) {
            streamProfileName = null;
            cameraSource = VIDEO_SOURCE_UNDEFINED;
            this.recordingId = recordingId;

            return this;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();

            sb.append(RTSP_PROTOCOL);

            // Credentials are written only when both are non-empty, so a username without a
            // password yields a URL with no user part.
            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                sb.append(username).append(':').append(password).append('@');
            }

            sb.append(address).append(':').append(port);
            sb.append('/').append(MEDIA_CGI_PATH).append('?');

            // The live branch wins when both a profile and a recording are present; if neither is
            // set, the query starts directly with "&" before the final flag.
            if (!TextUtils.isEmpty(streamProfileName) &&
                    cameraSource != VIDEO_SOURCE_UNDEFINED) {
                sb.append(PARAM_KEY_STREAMPROFILE).append('=').append(streamProfileName);

                if (!TextUtils.isEmpty(streamProfileSerialNumber)) {
                    sb.append('_').append(streamProfileSerialNumber);
                }

                // Source 1 is the default and is left out; any other value, such as 3, adds
                // &camera=3.
                if (cameraSource != VIDEO_SOURCE_DEFAULT) {
                    sb.append('&').append(PARAM_KEY_CAMERA).append('=').append(cameraSource);
                }

            } else if (!TextUtils.isEmpty(recordingId)) {
                sb.append(PARAM_KEY_RECORDING_ID).append('=').append(recordingId);
                sb.append('&').append(PARAM_KEY_PULL).append('=').append("1");
            }

            sb.append('&').append(PARAM_KEY_ACL_CAMERA).append('=').append(true);

            return sb.toString();
        }

    }

}
