/*
 * Runs a loopback server on a free port that forwards TCP connections to devices. startIfNeeded
 * opens the socket and starts an acceptor thread. Each accepted connection gets its own thread,
 * which reads the request head up to the blank line, takes the device serial from the
 * x-remote-device-id header, asks Relay for that device's address and connects there. The head is
 * replayed to the device, then bytes are copied both ways. Registered listeners hear of each
 * connection opening and closing, and generateProxyHeaderMap adds the serial header only to URLs
 * aimed at the proxy's own port.
 */
package com.dortedex.lib.remoteaccess.proxy;

import android.net.Uri;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.lib.remoteaccess.turn.DataChannel;
import com.dortedex.lib.remoteaccess.turn.Relay;
import com.dortedex.lib.remoteaccess.turn.analytics.RemoteAccessAnalytics;
import com.dortedex.lib.remoteaccess.turn.analytics.RemoteAccessAnalyticsManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The proxy on localhost through which devices are reached remotely. Requests to it name the
 * device they are for in a header; the proxy opens a data channel to that device through the
 * relay and carries the connection's bytes both ways.
 */
public final class LocalProxy {
    /**
     * Lowercase because headerValue lowercases header names before comparing them with it.
     */
    static final String HEADER_TARGET_DEVICE = "x-remote-device-id";
    /**
     * Limit on the collected request head, so a head with no blank line stops growing at about 64
     * KiB.
     */
    private static final int MAX_HEAD = 64 * 1024;
    /**
     * Volatile so isProxyUrl and getMappedPort can read it without the class lock.
     */
    private static volatile int mappedPort;
    private static ServerSocket server;
    /**
     * Copy-on-write, so connection threads can iterate while listeners register or unregister.
     */
    private static final List<DataChannelListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Upper-cased serials whose data channel has been reported; nothing in this class removes
     * entries, so each serial is reported once per process.
     */
    private static final Set<String> channels = ConcurrentHashMap.newKeySet();

    public interface DataChannelListener {
        void onDataChannelConnected(DataChannel.ConnectionType type, Uri uri);

        void onDataChannelDisconnected(Uri uri);
    }

    private LocalProxy() {
    }

    /**
     * Starts the proxy on a free localhost port unless it runs.
     */
    public static synchronized void startIfNeeded() {
        // A closed server is replaced by a new one, usually on a different port.
        if (server != null && !server.isClosed()) {
            return;
        }
        try {
            // Port 0 lets the system pick a free port; backlog 50; bound to the loopback address
            // only.
            ServerSocket listening = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            server = listening;
            mappedPort = listening.getLocalPort();
            // The acceptor is given this socket rather than the field, so a later restart does not
            // change what it listens on.
            Thread acceptor = new Thread(() -> accept(listening), "local-proxy");
            acceptor.setDaemon(true);
            acceptor.start();
            AxisLog.d("Local proxy started on port " + mappedPort);
        } catch (IOException e) {
            // On failure the server field and port keep their earlier values.
            AxisLog.e("Could not start the local proxy", e);
        }
    }

    /**
     * The proxy's port on localhost; 0 until the proxy runs.
     */
    public static int getMappedPort() {
        return mappedPort;
    }

    public static void registerDataChannelListener(DataChannelListener listener) {
        listeners.add(listener);
    }

    public static void unregisterDataChannelListener(DataChannelListener listener) {
        listeners.remove(listener);
    }

    /**
     * The headers that a request to the given URL needs: none unless it goes to the proxy, which
     * then learns the device it is for.
     */
    public static Map<String, String> generateProxyHeaderMap(String url, String serialNumber,
                                                             TaskCancellation cancellation) {
        // Cancelled or non-proxy requests get an empty, immutable map.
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

    /**
     * Any scheme, rtsp:// stream URLs too.
     */
    private static boolean isProxyUrl(String url) {
        try {
            URI parsed = new URI(url);
            int port = mappedPort;
            return port != 0 && parsed.getPort() == port && "localhost".equals(parsed.getHost());
        } catch (URISyntaxException e) {
            return false;
        }
    }

    private static void accept(ServerSocket listening) {
        // Accept errors other than the close are ignored and the loop carries on.
        while (!listening.isClosed()) {
            try {
                Socket client = listening.accept();
                Thread thread = new Thread(() -> forward(client), "local-proxy-connection");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // Closed.
            }
        }
    }

    /** Reads the request head, opens the data channel to the device it names and pipes both ways. */
    private static void forward(Socket client) {
        Uri uri = null;
        // Closing the client socket on exit also ends the upstream thread's blocked read.
        try (Socket clientSocket = client) {
            InputStream in = clientSocket.getInputStream();
            byte[] head = readHead(in);
            // ISO-8859-1 maps each byte to one char, so the head converts without decoding errors.
            String serial = headerValue(new String(head, StandardCharsets.ISO_8859_1), HEADER_TARGET_DEVICE);
            InetSocketAddress device = Relay.locate(serial);
            // With no known device address, the client gets a bare 502 and the connection closes.
            if (device == null) {
                AxisLog.w("Local proxy: no data channel to " + serial);
                clientSocket.getOutputStream().write(("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n"
                        + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            try (Socket deviceSocket = new Socket(device.getAddress(), device.getPort())) {
                // Set only once the device socket is open, so disconnect listeners are told only
                // about connections they heard open.
                uri = Uri.parse("http://localhost:" + mappedPort + "/" + serial);
                // One data channel per device: reported when the first connection to it opens.
                RemoteAccessAnalytics analytics = RemoteAccessAnalyticsManager.INSTANCE.getRemoteAccessAnalytics();
                if (analytics != null && channels.add(serial.toUpperCase(Locale.ROOT))) {
                    analytics.logDataChannelCreated(DataChannel.ConnectionType.P2P.name(), null);
                }
                for (DataChannelListener listener : listeners) {
                    listener.onDataChannelConnected(DataChannel.ConnectionType.P2P, uri);
                }
                OutputStream toDevice = deviceSocket.getOutputStream();
                // The head was consumed to find the serial, so it is sent first, unchanged and
                // with the header still in it.
                toDevice.write(head);
                toDevice.flush();
                // Client-to-device copying runs on its own thread while this thread copies
                // device-to-client; when this copy ends, both sockets close.
                Thread upstream = new Thread(() -> pipe(in, toDevice, deviceSocket), "local-proxy-up");
                upstream.setDaemon(true);
                upstream.start();
                pipe(deviceSocket.getInputStream(), clientSocket.getOutputStream(), clientSocket);
            }
        } catch (IOException e) {
            // The peer went away.
        } finally {
            if (uri != null) {
                for (DataChannelListener listener : listeners) {
                    listener.onDataChannelDisconnected(uri);
                }
            }
        }
    }

    private static void pipe(InputStream from, OutputStream to, Socket target) {
        byte[] buffer = new byte[8192];
        try {
            int read;
            while ((read = from.read(buffer)) != -1) {
                to.write(buffer, 0, read);
                to.flush();
            }
            // Half-closes the receiving socket so its peer sees end of stream while the other
            // direction keeps running.
            target.shutdownOutput();
        } catch (IOException e) {
            // One side closed.
        }
    }

    private static byte[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        // How many characters of "\r\n\r\n" have been seen in a row.
        int matched = 0;
        while (matched < 4) {
            int b = in.read();
            // Fails on end of stream before the blank line, or once more than MAX_HEAD bytes have
            // been collected.
            if (b == -1 || head.size() > MAX_HEAD) {
                throw new IOException("Incomplete request head");
            }
            head.write(b);
            // Even counts expect '\r' and odd counts expect '\n'; a mismatched '\r' restarts the
            // count at 1. For "\r\n\r\r\n\r\n" the count goes 1, 2, 3, 1, 2, 3, 4.
            matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
        }
        return head.toByteArray();
    }

    static String headerValue(String head, String name) {
        // The first matching line wins; a missing header gives null.
        for (String line : head.split("\r\n")) {
            int colon = line.indexOf(':');
            // Names are trimmed and lowercased before comparing, so the name argument must be
            // lowercase.
            if (colon > 0 && line.substring(0, colon).trim().toLowerCase(Locale.ROOT).equals(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }
}
