package com.dortedex.lib.remoteaccess.proxy;

import android.net.Uri;

import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.lib.remoteaccess.turn.DataChannel;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The proxy on localhost through which devices are reached remotely. Requests to it name the
 * device they are for in a header.
 */
public final class LocalProxy {
    static final String HEADER_TARGET_DEVICE = "x-remote-device-id";
    private static final List<DataChannelListener> DATA_CHANNEL_LISTENERS = new CopyOnWriteArrayList<>();
    private static volatile int mappedPort;

    /** Told when a data channel to a device (named by its URI) connects or goes away. */
    public interface DataChannelListener {
        void onDataChannelConnected(DataChannel.ConnectionType type, Uri uri);

        void onDataChannelDisconnected(Uri uri);
    }

    private LocalProxy() {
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

    public static void registerDataChannelListener(DataChannelListener listener) {
        if (!DATA_CHANNEL_LISTENERS.contains(listener)) {
            DATA_CHANNEL_LISTENERS.add(listener);
        }
    }

    public static void unregisterDataChannelListener(DataChannelListener listener) {
        DATA_CHANNEL_LISTENERS.remove(listener);
    }

    /** For the proxy's data channels: tells the listeners that one connected. */
    public static void dataChannelConnected(DataChannel.ConnectionType type, Uri uri) {
        for (DataChannelListener listener : DATA_CHANNEL_LISTENERS) {
            listener.onDataChannelConnected(type, uri);
        }
    }

    /** For the proxy's data channels: tells the listeners that one went away. */
    public static void dataChannelDisconnected(Uri uri) {
        for (DataChannelListener listener : DATA_CHANNEL_LISTENERS) {
            listener.onDataChannelDisconnected(uri);
        }
    }

    /** Whether the URL (http, https or rtsp) goes to the proxy. */
    public static boolean isProxyUrl(String url) {
        try {
            URI parsed = new URI(url);
            int port = mappedPort;
            return port != 0 && parsed.getPort() == port && "localhost".equals(parsed.getHost());
        } catch (URISyntaxException | NullPointerException e) {
            return false;
        }
    }
}
