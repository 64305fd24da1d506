package com.dortedex.lib.remoteaccess.proxy;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

/**
 * The proxy on localhost through which devices are reached remotely. Requests to it name the
 * device they are for in a header.
 */
public final class LocalProxy {
    static final String HEADER_TARGET_DEVICE = "x-remote-device-id";
    private static volatile int mappedPort;

    private LocalProxy() {
    }

    /**
     * Starts the proxy unless it runs. The proxy carries requests over the peer-to-peer transport,
     * which is not part of this program: without it nothing is started and the port stays 0.
     */
    public static void startIfNeeded() {
        if (mappedPort == 0) {
            AxisLog.w("No peer-to-peer transport, local proxy not started");
        }
    }

    /**
     * The proxy's port on localhost; 0 until the proxy runs.
     */
    public static int getMappedPort() {
        return mappedPort;
    }

    /**
     * The headers that a request to the given URL needs: none unless it goes to the proxy, which
     * then learns the device it is for.
     */
    public static Map<String, String> generateProxyHeaderMap(String url, String serialNumber,
                                                             TaskCancellation cancellation) {
        if (cancellation.isCancelled() || !isProxyUrl(url)) {
            return Collections.emptyMap();
        }
        return Collections.singletonMap(HEADER_TARGET_DEVICE, serialNumber);
    }

    public static void configureProxyHeaders(HttpURLConnection connection, String serialNumber,
                                             TaskCancellation cancellation) {
        Map<String, String> headers = generateProxyHeaderMap(connection.getURL().toString(), serialNumber,
                cancellation);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
    }

    private static boolean isProxyUrl(String url) {
        try {
            URL parsed = new URL(url);
            int port = mappedPort;
            return port != 0 && parsed.getPort() == port && "localhost".equals(parsed.getHost());
        } catch (MalformedURLException e) {
            return false;
        }
    }
}
