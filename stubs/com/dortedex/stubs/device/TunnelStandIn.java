package com.dortedex.stubs.device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for a tunnel device (an NVR or gateway) on 127.0.0.1: the cameras behind it are
 * reached only through it, each request naming its camera by the {@code x-device-id} header (or,
 * for streams, the {@code device} query parameter). It forwards the connection to the device
 * stand-in registered for that serial; an unknown serial gets 404.
 */
public final class TunnelStandIn implements AutoCloseable {
    private static final Pattern DEVICE_PARAM = Pattern.compile("[?&]device=([^&\\s]+)");
    private final Map<String, Integer> cameras = new ConcurrentHashMap<>();
    private final List<String> forwarded = new CopyOnWriteArrayList<>();
    private ServerSocket server;

    /** Puts the camera with the serial behind the tunnel. */
    public TunnelStandIn camera(String serial, int port) {
        cameras.put(serial.toUpperCase(), port);
        return this;
    }

    /** Listens on the first free port from the given one up (tunnel ports have at most four digits). */
    public TunnelStandIn start(int fromPort) throws IOException {
        for (int port = fromPort; server == null; port++) {
            try {
                server = new ServerSocket(port, 50, InetAddress.getByName(DeviceStandIn.HOST));
            } catch (IOException e) {
                if (port >= 65535) {
                    throw e;
                }
            }
        }
        ServerSocket listening = server;
        Thread acceptor = new Thread(() -> {
            while (!listening.isClosed()) {
                try {
                    Socket client = listening.accept();
                    new Thread(() -> forward(client), "tunnel-stand-in").start();
                } catch (IOException e) {
                    // Closed.
                }
            }
        }, "tunnel-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** "SERIAL METHOD TARGET" for each forwarded request. */
    public List<String> forwarded() {
        return forwarded;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void forward(Socket socket) {
        try (Socket client = socket) {
            InputStream in = client.getInputStream();
            byte[] head = readHead(in);
            String text = new String(head, StandardCharsets.ISO_8859_1);
            String requestLine = text.substring(0, text.indexOf("\r\n"));
            String serial = header(text, "x-device-id");
            if (serial == null) {
                Matcher m = DEVICE_PARAM.matcher(requestLine);
                serial = m.find() ? m.group(1) : null;
            }
            Integer port = serial == null ? null : cameras.get(serial.toUpperCase());
            if (port == null) {
                client.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            forwarded.add(serial + " " + requestLine.substring(0, requestLine.lastIndexOf(' ')));
            try (Socket device = new Socket(DeviceStandIn.HOST, port)) {
                OutputStream toDevice = device.getOutputStream();
                toDevice.write(head);
                Thread up = new Thread(() -> pipe(in, toDevice, device), "tunnel-stand-in-up");
                up.setDaemon(true);
                up.start();
                pipe(device.getInputStream(), client.getOutputStream(), client);
            }
        } catch (IOException | RuntimeException e) {
            // The peer went away.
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
            target.shutdownOutput();
        } catch (IOException e) {
            // One side closed.
        }
    }

    private static byte[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        String text = "";
        while (!text.endsWith("\r\n\r\n")) {
            int b = in.read();
            if (b == -1) {
                throw new IOException("Incomplete request head");
            }
            head.write(b);
            text = text.length() > 3 ? text.substring(text.length() - 3) + (char) b : text + (char) b;
        }
        return head.toByteArray();
    }

    private static String header(String head, String name) {
        for (String line : head.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }
}
