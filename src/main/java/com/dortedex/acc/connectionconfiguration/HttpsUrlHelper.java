/*
 * Rewrites a device URL to HTTPS when the device's serial has a nonzero HTTPS port in
 * DeviceHttpsCache and the URL is not a remote-access URL; otherwise the URL is returned
 * unchanged.
 */
package com.dortedex.acc.connectionconfiguration;

import com.dortedex.acc.https.DeviceHttpsCache;
import com.dortedex.acc.video.VideoUrlHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpsUrlHelper {

    /**
     * Matches the scheme and host of the URL, followed by its ":port" of one to five digits if it
     * has one.
     */
    private static final String PORT_REGEX = "^([^:/?#]+://[^/?#]*?)(?::[0-9]{1,5})?(?=[/?#]|$)";

    private static final Pattern PORT_PATTERN = Pattern.compile(PORT_REGEX);

    public String configureUrlForHttps(String url, String serialNumber) {
        if (!shouldUseHttps(url, serialNumber)) {
            return url;
        }

        int httpsPort = DeviceHttpsCache.getInstance().getHttpsPort(serialNumber);
        url = replacePort(url, httpsPort);
        url = url.replace("http://", "https://");
        return url;
    }

    public static boolean shouldUseHttps(String url, String serialNumber) {
        // A port of 0 from the cache makes this false, as does a null serial.
        return serialNumber != null && !VideoUrlHelper.isRemoteAccessUrl(url)
                && DeviceHttpsCache.getInstance().getHttpsPort(serialNumber) != 0;
    }

    private String replacePort(String urlString, int newPort) {
        Matcher matcher = PORT_PATTERN.matcher(urlString);
        return matcher.replaceFirst("$1:" + newPort);
    }
}
