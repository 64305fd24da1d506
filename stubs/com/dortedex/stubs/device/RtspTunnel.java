/*
 * Stand-in for a network camera / door station / recorder (a VAPIX device), written for this
 * project's tests and runs. Not the device maker's firmware.
 */
package com.dortedex.stubs.device;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stream request: RTSP tunnelled over HTTP. A GET with an {@code x-sessioncookie} opens the
 * tunnel and carries every answer (RTSP responses and interleaved RTP frames); a POST with the
 * same cookie carries the base64-encoded RTSP requests and gets no HTTP answer.
 * <p>
 * A GET with wrong credentials gets a 401 digest challenge. A GET without credentials is let in,
 * and then the RTSP requests (but OPTIONS) must carry a right digest until one does.
 * The RTP payload is a few bytes of fake H.264, enough for a player to see frames arrive.
 */
final class RtspTunnel {
    static final String CONTENT_TYPE = "application/x-rtsp-tunnelled";

    private final DeviceStandIn device;
    private final DigestAuth auth;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    RtspTunnel(DeviceStandIn device, DigestAuth auth) {
        this.device = device;
        this.auth = auth;
    }

    static boolean isTunnelRequest(HttpRequest request) {
        return ("GET".equals(request.method) && contains(request.header("Accept"), CONTENT_TYPE))
                || ("POST".equals(request.method) && contains(request.header("Content-Type"), CONTENT_TYPE));
    }

    /** Serves a tunnel connection until it closes. */
    void serve(Socket socket, HttpRequest request, InputStream in, OutputStream out) throws IOException {
        String cookie = request.header("x-sessioncookie");
        if ("GET".equals(request.method)) {
            serveGet(socket, request, cookie, in, out);
        } else {
            Session session = cookie == null ? null : sessions.get(cookie);
            if (session != null) {
                session.post = socket;
                servePost(session, in);
            }
        }
    }

    /** Stops every stream and closes every tunnel. */
    void closeAll() {
        sessions.values().forEach(Session::close);
        sessions.clear();
    }

    private void serveGet(Socket socket, HttpRequest request, String cookie, InputStream in, OutputStream out)
            throws IOException {
        if (cookie == null || !request.path.equals(DeviceStandIn.STREAM_PATH)) {
            HttpResponse.text(404, "Not Found", "No such stream\n").write(out, "HTTP/1.0");
            return;
        }
        String authorization = request.header("Authorization");
        if (authorization != null && auth.verify(authorization, "GET", request.target) == null) {
            HttpResponse.text(401, "Unauthorized", "Unauthorized\n")
                    .header("WWW-Authenticate", auth.challenge()).write(out, "HTTP/1.0");
            return;
        }
        Session session = new Session(socket, out, authorization != null);
        Session old = sessions.put(cookie, session);
        if (old != null) {
            old.close();
        }
        try {
            session.send(("HTTP/1.0 200 OK\r\nContent-Type: " + CONTENT_TYPE
                    + "\r\nCache-Control: no-cache\r\nPragma: no-cache\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            while (in.read() != -1) {
                // Nothing more comes on the GET connection; wait for the peer to close it.
            }
        } finally {
            sessions.remove(cookie, session);
            session.close();
        }
    }

    /** Decodes the base64 body as it arrives and handles each complete RTSP request. */
    private void servePost(Session session, InputStream in) throws IOException {
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        StringBuilder quad = new StringBuilder();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            for (int i = 0; i < read; i++) {
                char c = (char) buffer[i];
                if (Character.isLetterOrDigit(c) || c == '+' || c == '/' || c == '=') {
                    quad.append(c);
                    if (quad.length() == 4) {
                        pending.write(Base64.getDecoder().decode(quad.toString()));
                        quad.setLength(0);
                    }
                }
            }
            byte[] rest = handleRequests(session, pending.toByteArray());
            pending.reset();
            pending.write(rest);
        }
    }

    /** Handles the complete requests at the start of the bytes; returns the incomplete rest. */
    private byte[] handleRequests(Session session, byte[] bytes) throws IOException {
        int start = 0;
        while (true) {
            int end = indexOf(bytes, start, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            if (end < 0) {
                break;
            }
            InputStream head = new ByteArrayInputStream(bytes, start, end + 4 - start);
            String requestLine = HttpRequest.readLine(head);
            Map<String, String> headers = HttpRequest.readHeaders(head);
            int length = headers.containsKey("Content-Length") ? Integer.parseInt(headers.get("Content-Length").trim()) : 0;
            if (bytes.length < end + 4 + length) {
                break;
            }
            start = end + 4 + length;
            session.handle(requestLine, headers);
        }
        byte[] rest = new byte[bytes.length - start];
        System.arraycopy(bytes, start, rest, 0, rest.length);
        return rest;
    }

    private static int indexOf(byte[] bytes, int from, byte[] pattern) {
        outer:
        for (int i = from; i <= bytes.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (bytes[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static boolean contains(String header, String value) {
        return header != null && header.toLowerCase(Locale.ROOT).contains(value);
    }

    /** One tunnel: its GET connection, authentication state, RTSP session and RTP sender. */
    private final class Session {
        private final Socket socket;
        private final OutputStream out;
        private volatile Socket post;
        private final String id = Integer.toHexString(random.nextInt() | 0x10000000).toUpperCase();
        private final int ssrc = random.nextInt();
        private volatile boolean authenticated;
        private String baseUri;
        private String profileParameters = "";
        private volatile Thread sender;
        private volatile int sequence = random.nextInt(0x10000);
        private volatile int timestamp = random.nextInt();

        Session(Socket socket, OutputStream out, boolean authenticated) {
            this.socket = socket;
            this.out = out;
            this.authenticated = authenticated;
        }

        void handle(String requestLine, Map<String, String> headers) throws IOException {
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            String cseq = headers.getOrDefault("CSeq", "0");
            if (parts.length != 3 || !parts[2].startsWith("RTSP/")) {
                answer(400, "Bad Request", cseq, "", null);
                return;
            }
            String method = parts[0];
            String uri = parts[1];
            device.logRequest("RTSP " + method + " " + uri);
            if (!authenticated && !method.equals("OPTIONS")) {
                if (auth.verify(headers.get("Authorization"), method, uri) == null) {
                    answer(401, "Unauthorized", cseq, "WWW-Authenticate: " + auth.challenge() + "\r\n", null);
                    return;
                }
                authenticated = true;
            }
            String sessionHeader = "Session: " + id + "\r\n";
            switch (method) {
                case "OPTIONS":
                    answer(200, "OK", cseq, "Public: OPTIONS, DESCRIBE, SETUP, PLAY, TEARDOWN, GET_PARAMETER\r\n", null);
                    break;
                case "DESCRIBE":
                    describe(uri, cseq);
                    break;
                case "SETUP":
                    if (!uri.contains("trackID=1")) {
                        answer(404, "Not Found", cseq, "", null);
                        break;
                    }
                    String transport = headers.getOrDefault("Transport", "RTP/AVP/TCP;unicast;interleaved=0-1");
                    // The client's Transport header is sent back as it came, with only ssrc added,
                    // and the session is announced with timeout=60, yet no timer ever expires it
                    // and keep-alive requests are only answered OK; an RTSP server under RFC 2326
                    // answers with the transport it will really use and drops a session that gets
                    // no request within its timeout.
                    answer(200, "OK", cseq, "Transport: " + transport + ";ssrc=" + String.format("%08X", ssrc)
                            + "\r\nSession: " + id + ";timeout=60\r\n", null);
                    break;
                case "PLAY":
                    if (!sessionMatches(headers)) {
                        answer(454, "Session Not Found", cseq, "", null);
                        break;
                    }
                    answer(200, "OK", cseq, sessionHeader + "Range: npt=now-\r\nRTP-Info: url=" + baseUri
                            + "trackID=1;seq=" + (sequence & 0xFFFF) + ";rtptime=" + (timestamp & 0xFFFFFFFFL) + "\r\n", null);
                    startSending();
                    break;
                case "TEARDOWN":
                    stopSending();
                    answer(200, "OK", cseq, sessionHeader, null);
                    break;
                case "GET_PARAMETER":
                    answer(200, "OK", cseq, sessionHeader, null);
                    break;
                default:
                    answer(501, "Not Implemented", cseq, "", null);
            }
        }

        private void describe(String uri, String cseq) throws IOException {
            Map<String, String> query = new LinkedHashMap<>();
            int question = uri.indexOf('?');
            if (question >= 0) {
                HttpRequest.parseForm(uri.substring(question + 1), query);
            }
            String profile = query.get("streamprofile");
            String parameters = profile == null ? "" : device.streamProfileParameters(profile);
            if (device.isRefusingStreams()) {
                answer(503, "Service Unavailable", cseq, "", null);
                return;
            }
            if (parameters == null || !device.hasCamera(query.getOrDefault("camera", "1"))) {
                answer(404, "Not Found", cseq, "", null);
                return;
            }
            profileParameters = parameters;
            baseUri = uri + "/";
            String[] size = profileValue("resolution", "640x360").split("x");
            String sdp = "v=0\r\n"
                    + "o=- " + (ssrc & 0x7FFFFFFF) + " 1 IN IP4 " + DeviceStandIn.HOST + "\r\n"
                    + "s=Stand-in stream\r\n"
                    + "c=IN IP4 0.0.0.0\r\n"
                    + "t=0 0\r\n"
                    + "a=control:*\r\n"
                    + "a=range:npt=now-\r\n"
                    + "m=video 0 RTP/AVP 96\r\n"
                    + "a=rtpmap:96 H264/90000\r\n"
                    + "a=fmtp:96 packetization-mode=1;profile-level-id=42e01f\r\n"
                    + "a=framesize:96 " + size[0] + "-" + (size.length > 1 ? size[1] : size[0]) + "\r\n"
                    + "a=control:trackID=1\r\n";
            answer(200, "OK", cseq, "Content-Base: " + baseUri + "\r\nContent-Type: application/sdp\r\n", sdp);
        }

        private boolean sessionMatches(Map<String, String> headers) {
            String session = headers.get("Session");
            return session != null && session.split(";")[0].trim().equals(id);
        }

        private String profileValue(String name, String fallback) {
            Map<String, String> values = new HashMap<>();
            HttpRequest.parseForm(profileParameters, values);
            return values.getOrDefault(name, fallback);
        }

        private void answer(int code, String reason, String cseq, String headers, String body) throws IOException {
            byte[] content = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            String response = "RTSP/1.0 " + code + " " + reason + "\r\nCSeq: " + cseq + "\r\n" + headers
                    + (content.length > 0 ? "Content-Length: " + content.length + "\r\n" : "") + "\r\n";
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bytes.write(response.getBytes(StandardCharsets.ISO_8859_1));
            bytes.write(content);
            send(bytes.toByteArray());
        }

        void send(byte[] bytes) throws IOException {
            synchronized (out) {
                out.write(bytes);
                out.flush();
            }
        }

        private synchronized void startSending() {
            if (sender != null) {
                return;
            }
            int fps;
            try {
                fps = Math.max(1, Math.min(10, Integer.parseInt(profileValue("fps", "5"))));
            } catch (NumberFormatException e) {
                fps = 5;
            }
            int frameRate = fps;
            sender = new Thread(() -> sendFrames(frameRate), "stand-in-rtp-" + id);
            sender.setDaemon(true);
            sender.start();
        }

        /** Interleaved RTP on channel 0: '$', 0, length, 12-byte header, a few payload bytes. */
        private void sendFrames(int fps) {
            try {
                for (int frame = 0; Thread.currentThread() == sender; frame++) {
                    byte nalHeader = (byte) (frame % fps == 0 ? 0x65 : 0x41); // IDR slice once a second
                    byte[] payload = {nalHeader, (byte) 0x88, (byte) 0x84, 0x21, (byte) frame};
                    byte[] packet = new byte[4 + 12 + payload.length];
                    packet[0] = '$';
                    // The channel byte is always 0, whatever interleaved pair the SETUP asked for,
                    // and nothing is ever sent on an RTCP channel; under RFC 2326 and RFC 3550 a
                    // server sends RTP on the negotiated channel and periodic RTCP sender reports
                    // beside it.
                    packet[1] = 0;
                    packet[2] = (byte) ((12 + payload.length) >> 8);
                    packet[3] = (byte) (12 + payload.length);
                    packet[4] = (byte) 0x80;             // version 2
                    packet[5] = (byte) (0x80 | 96);      // marker, payload type 96
                    packet[6] = (byte) (sequence >> 8);
                    packet[7] = (byte) sequence;
                    for (int i = 0; i < 4; i++) {
                        packet[8 + i] = (byte) (timestamp >> (24 - 8 * i));
                        packet[12 + i] = (byte) (ssrc >> (24 - 8 * i));
                    }
                    System.arraycopy(payload, 0, packet, 16, payload.length);
                    send(packet);
                    sequence = (sequence + 1) & 0xFFFF;
                    timestamp += 90000 / fps;
                    Thread.sleep(1000 / fps);
                }
            } catch (IOException | InterruptedException e) {
                // Torn down or disconnected.
            }
        }

        private synchronized void stopSending() {
            Thread thread = sender;
            sender = null;
            if (thread != null) {
                thread.interrupt();
            }
        }

        void close() {
            stopSending();
            for (Socket connection : new Socket[]{socket, post}) {
                try {
                    if (connection != null) {
                        connection.close();
                    }
                } catch (IOException e) {
                    // Already closed.
                }
            }
        }
    }
}
