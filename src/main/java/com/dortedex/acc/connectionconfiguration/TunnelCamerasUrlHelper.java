/*
 * Redirects device URLs to a tunnel gateway. For a serial known to TunnelCamerasCache, it swaps
 * the first IPv4 address and port in the URL for the tunnel device's address and the gateway HTTP
 * port parsed from the link info. It then tags the URL with a device query parameter. Log lines
 * show both URLs with any RTSP credentials masked.
 */
package com.dortedex.acc.connectionconfiguration;

import android.net.Uri;
import android.util.Pair;

import com.dortedex.acc.data.NonCameraDevice;
import com.dortedex.acc.remoteaccess.LocalProxyWrapper;
import com.dortedex.acc.sitesync.rest.autogen.model.DeviceLink;
import com.dortedex.acc.tunnel.TunnelCamerasCache;
import com.dortedex.lib.log.AxisLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TunnelCamerasUrlHelper {

    private static final String PARAMETER_REDACTED = "<redacted>";
    private static final String RTSP_URL_PREFIX = "rtsp://";
    /**
     * Greedy, so everything up to the last @ is replaced when masking.
     */
    private static final String RTSP_CREDENTIALS_REGEX = "rtsp://(?:.*:.*)@";

    /**
     * Only a dotted IPv4 address with a one- to four-digit port matches; a URL with a hostname,
     * IPv6 or a five-digit port passes through replaceAddress unchanged.
     */
    private static final String ADDRESS_AND_PORT_REGEX = "(?:[0-9]{1,3}\\.){3}[0-9]{1,3}:([0-9]{1,4})";
    /**
     * Reads the number after HttpPort": in the link info, e.g. {"HttpPort":8080} gives 8080.
     */
    private static final String HTTP_PORT_REGEX = "HttpPort\":([0-9]{1,4})";

    private static final Pattern ADDRESS_AND_PORT_PATTERN = Pattern.compile(ADDRESS_AND_PORT_REGEX);
    private static final Pattern HTTP_PORT_PATTERN = Pattern.compile(HTTP_PORT_REGEX);
    private static final Pattern RTSP_CREDENTIALS_PATTERN = Pattern.compile(RTSP_CREDENTIALS_REGEX);

    private static final String PARAM_SEPARATOR = "&";
    private static final String PARAM_DEVICE = "device";

    /**
     * Returns the URL unchanged, apart from logging, when the link info has no HttpPort value.
     */
    String configureTunnelCameraUrl(String url, DeviceLink link, NonCameraDevice device) {
        String gatewayPort = getGatewayPort(link);
        if (gatewayPort == null) {
            AxisLog.e("Info unexpectedly did not contain a gateway port: " + link.getInfo());
            return url;
        }

        String configuredUrl = replaceAddress(url, device.getProductAddress(), gatewayPort);
        AxisLog.d("Configured url for tunnel camera, \noriginal url: "
                + hideRtspUrlCredentials(url)
                + "\nconfigured url: "
                + hideRtspUrlCredentials(configuredUrl));

        return configuredUrl;
    }

    public String configureUrlAndAppendDeviceIdIfTunnelCamera(String url, String deviceId) {
        Pair<DeviceLink, NonCameraDevice> tunnelCamera = TunnelCamerasCache.getInstance().getTunnelCameraInfo(deviceId);
        if (tunnelCamera == null) {
            return url;
        }

        Uri uri = Uri.parse(url);
        // A URL already pointing at the local proxy's mapped port has been routed, so only the
        // device parameter is added.
        if ("localhost".equals(uri.getHost()) && LocalProxyWrapper.getMappedPort() == uri.getPort()) {
            //local proxy already configured;
            return appendDeviceId(url, deviceId);
        }

        url = configureTunnelCameraUrl(url, tunnelCamera.first, tunnelCamera.second);
        url = appendDeviceId(url, deviceId);

        return url;
    }

    /**
     * Joins with & unconditionally, e.g. x?a=1 becomes x?a=1&device=ABC.
     */
    private String appendDeviceId(String url, String deviceId) {
        return url + PARAM_SEPARATOR + PARAM_DEVICE + "=" + deviceId;
    }

    private String getGatewayPort(DeviceLink deviceLink) {
        String gatewayInfo = deviceLink.getInfo();
        Matcher m = HTTP_PORT_PATTERN.matcher(gatewayInfo);

        return m.find() ? m.group(1) : null;
    }

    private String replaceAddress(String url, String address, String port) {
        Matcher m = ADDRESS_AND_PORT_PATTERN.matcher(url);
        return m.replaceFirst(address + ":" + port);
    }

    private String hideRtspUrlCredentials(String url) {
        Matcher m = RTSP_CREDENTIALS_PATTERN.matcher(url);
        return m.replaceFirst(RTSP_URL_PREFIX + PARAMETER_REDACTED + ":" + PARAMETER_REDACTED + "@");
    }
}
