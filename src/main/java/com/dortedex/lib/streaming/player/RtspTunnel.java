/*
 * Parses a StreamRequest's rtsp URL into host, port, path and decoded credentials, then runs RTSP
 * through two sockets, either plain or layered with TLS. Calls follow a fixed order: the
 * constructor, then open(), then request() for the exchanges that expect an answer, then
 * readFrame() in a loop. While readFrame() runs, send() may be called from another thread. The GET
 * input stream is shared by request() and readFrame(), and the POST output is used only by send().
 * After the first RTSP 401 that carries a challenge, every later send() adds an Authorization
 * header. close() may come from any thread and closes every registered socket, which makes any
 * blocked read throw.
 */
package com.dortedex.lib.streaming.player;

import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.StreamingMethod;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.VapixHttpClient;
import com.dortedex.lib.vapix3.configuration.VapixGlobalConfig;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * RTSP tunnelled over HTTP(S): a GET connection carries the device's answers and the interleaved
 * media, a POST connection carries the requests, base64-encoded. Both share an x-sessioncookie.
 */
public final class RtspTunnel implements Closeable {
    private static final String TUNNELLED = "application/x-rtsp-tunnelled";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static final class Response {
        public final int status;
        public final String body;
        private final Map<String, List<String>> headers;

        Response(int status, Map<String, List<String>> headers, String body) {
            this.status = status;
            this.headers = headers;
            this.body = body;
        }

        /**
         * readResponse stores header names in lower case, so the name is lower-cased here as well.
         * A missing header yields an empty list, never null.
         */
        List<String> headers(String name) {
            List<String> values = headers.get(name.toLowerCase(Locale.US));
            return values == null ? Collections.emptyList() : values;
        }

        public String header(String name) {
            List<String> values = headers(name);
            return values.isEmpty() ? null : values.get(0);
        }
    }

    public static final class Frame {
        public final int channel;
        public final byte[] data;

        Frame(int channel, byte[] data) {
            this.channel = channel;
            this.data = data;
        }
    }

    /** A 401 that the credentials did not, or could not, answer. */
    public static final class UnauthorizedException extends IOException {
        UnauthorizedException(String message) {
            super(message);
        }
    }

    /** Any other error status from the device. */
    static final class StatusException extends IOException {
        final int status;

        StatusException(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** The rtsp URL without user-info, as sent in RTSP requests. */
    public final String url;
    final String host;
    private final StreamRequest request;
    private final int port;
    private final String pathAndQuery;
    private final VapixDevice credentials;
    /**
     * One random 64-bit value per tunnel, written as up to 16 hex digits. Both the GET and the
     * POST connection send it so the device can pair them.
     */
    private final String cookie = Long.toHexString(RANDOM.nextLong());
    /**
     * Holds every socket opened: the raw socket and its TLS wrapper, plus GET sockets already
     * closed after a challenge. It is never pruned, and closing a socket twice does no harm.
     */
    private final List<Socket> sockets = new ArrayList<>();
    private boolean closed;
    private Socket getSocket;
    private InputStream in;
    private OutputStream out;
    /**
     * Pre-incremented in send(), so the first request carries CSeq 1.
     */
    private int cseq;
    private List<String> rtspChallenges;

    public RtspTunnel(StreamRequest request) throws MalformedURLException {
        this.request = request;
        String rest = request.getUrl();
        // The only check is for "://"; the scheme itself is not compared. A null URL also ends up
        // in MalformedURLException.
        int scheme = rest == null ? -1 : rest.indexOf("://");
        if (scheme < 0) {
            throw new MalformedURLException("Not an rtsp URL: " + rest);
        }
        rest = rest.substring(scheme + 3);
        int slash = rest.indexOf('/');
        String authority = slash < 0 ? rest : rest.substring(0, slash);
        pathAndQuery = slash < 0 ? "/" : rest.substring(slash);
        String user = null;
        String password = null;
        // The last '@' is used, so an unencoded '@' is allowed in the password but not in the host
        // part.
        int at = authority.lastIndexOf('@');
        if (at >= 0) {
            String userInfo = authority.substring(0, at);
            // The first ':' splits user from password, so a password may contain ':'. Without a
            // colon, the password is the empty string.
            int colon = userInfo.indexOf(':');
            user = decode(colon < 0 ? userInfo : userInfo.substring(0, colon));
            password = colon < 0 ? "" : decode(userInfo.substring(colon + 1));
            authority = authority.substring(at + 1);
        }
        int colon = authority.lastIndexOf(':');
        try {
            // A colon counts as a port separator only if it comes after any ']'. "[fe80::1]:8554"
            // gives port 8554, while "[fe80::1]" and "cam" have no port and get the default.
            if (colon > authority.lastIndexOf(']')) {
                host = authority.substring(0, colon);
                port = Integer.parseInt(authority.substring(colon + 1));
            } else {
                host = authority;
                // The default port follows the streaming method: 443 for HTTPS, otherwise 80.
                port = request.getStreamingMethod() == StreamingMethod.RTSP_OVER_HTTPS ? 443 : 80;
            }
        } catch (NumberFormatException e) {
            // Also reached for an empty port, as in "cam:".
            throw new MalformedURLException("Bad port in " + authority);
        }
        // Rebuilt from the authority after the user-info is removed, so credentials never appear
        // in RTSP requests.
        url = "rtsp://" + authority + pathAndQuery;
        credentials = new VapixDevice(host, port, user, password, null);
    }

    /**
     * Opens the GET connection (answering an HTTP challenge when the request authenticates over
     * HTTP), then the POST connection.
     */
    public void open(int timeoutMillis) throws IOException {
        // The HTTP challenge is answered only when the request authenticates over HTTP and the URL
        // carried a user name.
        boolean httpAuthentication = request.getStreamAuthenticationMethod() == StreamAuthenticationMethod.HTTP
                && credentials.getUsername() != null;
        List<String> challenges = null;
        // Runs at most twice. The first GET has no Authorization header. A 401 with a challenge
        // closes that socket and retries with the challenge, and a second 401 reaches check() and
        // throws UnauthorizedException.
        while (true) {
            getSocket = connect(timeoutMillis);
            in = new BufferedInputStream(getSocket.getInputStream());
            writeHttp(getSocket, "GET", challenges, "Accept: " + TUNNELLED + "\r\n");
            Response response = readResponse(readLine());
            if (response.status == 401 && challenges == null && httpAuthentication
                    && !response.headers("WWW-Authenticate").isEmpty()) {
                challenges = response.headers("WWW-Authenticate");
                getSocket.close();
                continue;
            }
            check(response, "GET");
            break;
        }
        // The POST socket is opened only after GET succeeds, and it reuses the GET challenges so
        // it is authorized in one go. Nothing is ever read from it; its output becomes the request
        // channel.
        Socket postSocket = connect(timeoutMillis);
        out = postSocket.getOutputStream();
        // The declared length of 32767 covers the stream of base64 requests that send() writes
        // later as the POST body.
        writeHttp(postSocket, "POST", challenges, "Content-Type: " + TUNNELLED + "\r\nContent-Length: 32767\r\n");
    }

    /**
     * Only the GET socket is changed, since that is the one all answers and frames are read from.
     */
    void setTimeout(int timeoutMillis) throws SocketException {
        getSocket.setSoTimeout(timeoutMillis);
    }

    /**
     * Sends one RTSP request and reads its answer; a 401 is answered once with RTSP digest.
     */
    public Response request(String method, String uri, String headers) throws IOException {
        // The answer must be the next thing on the GET stream. Once media frames are flowing,
        // requests go through send(), and readFrame() skips their answers.
        send(method, uri, headers);
        Response response = readResponse(readLine());
        // This retry happens once in the tunnel's lifetime. Once rtspChallenges is set, every
        // later 401 goes straight to check() and throws.
        if (response.status == 401 && rtspChallenges == null && credentials.getUsername() != null
                && !response.headers("WWW-Authenticate").isEmpty()) {
            rtspChallenges = response.headers("WWW-Authenticate");
            send(method, uri, headers);
            response = readResponse(readLine());
        }
        check(response, method);
        return response;
    }

    /**
     * The next interleaved frame; RTSP answers that arrive meanwhile are skipped.
     */
    public Frame readFrame() throws IOException {
        while (true) {
            // Bytes that are neither '$' nor 'R' are dropped one at a time until one of those two
            // appears.
            int b = read();
            if (b == '$') {
                int channel = read();
                // Java evaluates operands left to right, so the high byte is read first. For
                // example, 0x05 followed by 0xDC gives a length of 1500.
                byte[] data = new byte[(read() << 8) | read()];
                readFully(data);
                return new Frame(channel, data);
            }
            if (b == 'R') {
                // The 'R' already consumed is put back in front of the rest of the status line.
                // The answer's headers and body are then read and thrown away, and its status is
                // never checked.
                readResponse("R" + readLine());
            }
        }
    }

    /** Sent from another thread while the stream plays, so sending is synchronized. */
    public synchronized void send(String method, String uri, String headers) throws IOException {
        // CSeq is incremented under this object's lock, so concurrent senders each get a distinct
        // number, in increasing order.
        StringBuilder text = new StringBuilder(method).append(' ').append(uri).append(" RTSP/1.0\r\n")
                .append("CSeq: ").append(++cseq).append("\r\n").append(headers);
        // The Authorization header is computed for each request from its method and URI.
        if (rtspChallenges != null) {
            text.append("Authorization: ")
                    .append(VapixHttpClient.authorize(rtspChallenges, credentials, method, uri)).append("\r\n");
        }
        // The whole request, including its blank line, is encoded as one base64 chunk. ISO-8859-1
        // maps each character to exactly one byte.
        out.write(Base64.getEncoder().encode(text.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1)));
        out.flush();
    }

    @Override
    public synchronized void close() {
        // Set first, so a connect() that races with close() is rejected in register() instead of
        // leaking a socket.
        closed = true;
        for (Socket socket : sockets) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already gone
            }
        }
    }

    private Socket connect(int timeoutMillis) throws IOException {
        // The socket is registered before connecting, so close() can abort a connect that is still
        // pending.
        Socket socket = register(new Socket());
        // InetSocketAddress needs the bare IPv6 address, so the brackets kept in host are stripped
        // here.
        socket.connect(new InetSocketAddress(host.replace("[", "").replace("]", ""), port), timeoutMillis);
        // Bounds both the TLS handshake and later reads, until setTimeout changes it on the GET
        // socket.
        socket.setSoTimeout(timeoutMillis);
        if (request.getStreamingMethod() != StreamingMethod.RTSP_OVER_HTTPS) {
            return socket;
        }
        // If a trust manager is configured, it becomes the only trust source. Otherwise the
        // platform default factory is used.
        X509TrustManager trustManager = VapixGlobalConfig.getTrustManagerInstance();
        SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
        if (trustManager != null) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[]{trustManager}, null);
                factory = context.getSocketFactory();
            } catch (GeneralSecurityException e) {
                throw new IOException("No TLS: " + e, e);
            }
        }
        // The TLS socket is layered over the connected raw socket with autoClose set, so closing
        // it closes the raw socket too. Both are registered.
        SSLSocket ssl = (SSLSocket) register(factory.createSocket(socket, host, port, true));
        if (trustManager == null) {
            // A pinned certificate, not the host name, identifies a device; without one, check the name.
            SSLParameters parameters = ssl.getSSLParameters();
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            ssl.setSSLParameters(parameters);
        }
        // Running the handshake here makes certificate and name failures surface from connect(),
        // not from the first write.
        ssl.startHandshake();
        return ssl;
    }

    /**
     * Shares the lock with close(), so a socket is either added before close() runs and then
     * closed by it, or refused afterwards.
     */
    private synchronized Socket register(Socket socket) throws IOException {
        if (closed) {
            socket.close();
            throw new SocketException("Tunnel closed");
        }
        sockets.add(socket);
        return socket;
    }

    private void writeHttp(Socket socket, String method, List<String> challenges, String headers) throws IOException {
        // Writes an HTTP/1.0 request line with the path and query, the shared cookie, the given
        // headers and no-cache headers, then the request's extra headers. A blank line ends the
        // request, and no body follows it.
        StringBuilder text = new StringBuilder(method).append(' ').append(pathAndQuery).append(" HTTP/1.0\r\n")
                .append("x-sessioncookie: ").append(cookie).append("\r\n").append(headers)
                .append("Pragma: no-cache\r\nCache-Control: no-cache\r\n");
        for (Map.Entry<String, String> header : request.getAdditionalHeaders().entrySet()) {
            text.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        if (challenges != null) {
            // Authorization is computed from the HTTP method and the path and query, not from the
            // rtsp URL.
            text.append("Authorization: ")
                    .append(VapixHttpClient.authorize(challenges, credentials, method, pathAndQuery)).append("\r\n");
        }
        socket.getOutputStream().write(text.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        socket.getOutputStream().flush();
    }

    /**
     * Any status outside 200 to 299 fails, including 1xx. For example, 404 on DESCRIBE gives
     * StatusException(404, "DESCRIBE answered 404").
     */
    private static void check(Response response, String method) throws IOException {
        if (response.status == 401) {
            throw new UnauthorizedException(method + " unauthorized");
        }
        if (response.status < 200 || response.status >= 300) {
            throw new StatusException(response.status, method + " answered " + response.status);
        }
    }

    private Response readResponse(String statusLine) throws IOException {
        // The line is split into at most three parts: "RTSP/1.0 200 OK" gives "200" as the second
        // part. A line with no status, or with a non-numeric one, becomes StatusException with
        // status 0.
        String[] parts = statusLine.split(" ", 3);
        Map<String, List<String>> headers = new HashMap<>();
        try {
            int status = Integer.parseInt(parts[1]);
            for (String line = readLine(); !line.isEmpty(); line = readLine()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    // Names are trimmed and lower-cased, and repeated headers such as several
                    // WWW-Authenticate lines are kept in order. Lines with no colon, or starting
                    // with one, are dropped.
                    headers.computeIfAbsent(line.substring(0, colon).trim().toLowerCase(Locale.US),
                            name -> new ArrayList<>()).add(line.substring(colon + 1).trim());
                }
            }
            List<String> length = headers.get("content-length");
            // Only the first Content-Length value is used. If it is absent, the body is empty.
            byte[] body = new byte[length == null ? 0 : Integer.parseInt(length.get(0))];
            readFully(body);
            return new Response(status, headers, new String(body, StandardCharsets.ISO_8859_1));
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            throw new StatusException(0, "Bad answer: " + statusLine);
        }
    }

    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        // A line ends at LF, and every CR in it is dropped.
        for (int b = read(); b != '\n'; b = read()) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("ISO-8859-1");
    }

    private void readFully(byte[] data) throws IOException {
        for (int offset = 0; offset < data.length; ) {
            // A single read may return fewer bytes than asked for, so the loop continues until the
            // array is full.
            int read = in.read(data, offset, data.length - offset);
            if (read < 0) {
                throw new EOFException("Connection closed");
            }
            offset += read;
        }
    }

    private int read() throws IOException {
        int b = in.read();
        // Turns end of stream into EOFException, so readLine and readFrame never see -1 and cannot
        // loop forever on a closed connection.
        if (b < 0) {
            throw new EOFException("Connection closed");
        }
        return b;
    }

    private static String decode(String text) {
        try {
            // Percent escapes are decoded and '+' becomes a space. A malformed escape such as
            // "%zz" leaves the text unchanged.
            return URLDecoder.decode(text, "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return text;
        }
    }
}
