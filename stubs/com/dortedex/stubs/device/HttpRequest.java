/*
 * Stand-in for a network camera / door station / recorder (a VAPIX device), written for this
 * project's tests and runs. Not the device maker's firmware.
 */
package com.dortedex.stubs.device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * One HTTP request as the stand-in reads it: request line, headers, the query (and a form body)
 * as parameters, and the body bytes. {@link #user} is set once the request has authenticated.
 */
public final class HttpRequest {
    public final String method;
    /** The request target as sent: path and query, e.g. {@code /axis-cgi/param.cgi?action=list}. */
    public final String target;
    public final String path;
    public final String version;
    public final Map<String, String> headers;
    /** Query parameters, then form-body parameters, decoded; the first value of a name wins. */
    public final Map<String, String> params = new LinkedHashMap<>();
    public byte[] body = new byte[0];
    /** The authenticated user, or null. */
    public String user;

    private HttpRequest(String method, String target, String version, Map<String, String> headers) {
        this.method = method;
        this.target = target;
        this.version = version;
        this.headers = Collections.unmodifiableMap(headers);
        int question = target.indexOf('?');
        this.path = question < 0 ? target : target.substring(0, question);
        if (question >= 0) {
            parseForm(target.substring(question + 1), params);
        }
    }

    public String header(String name) {
        return headers.get(name);
    }

    public String param(String name) {
        return params.get(name);
    }

    /** Reads the request line and headers (not the body); null when the peer closed first. */
    static HttpRequest readHead(InputStream in) throws IOException {
        String requestLine = readLine(in);
        while (requestLine != null && requestLine.isEmpty()) {
            requestLine = readLine(in);
        }
        if (requestLine == null) {
            return null;
        }
        String[] parts = requestLine.split(" ");
        if (parts.length != 3) {
            throw new IOException("Bad request line: " + requestLine);
        }
        return new HttpRequest(parts[0], parts[1], parts[2], readHeaders(in));
    }

    /** Reads the Content-Length body, and takes form parameters from it. */
    void readBody(InputStream in) throws IOException {
        String length = header("Content-Length");
        if (length == null) {
            return;
        }
        body = in.readNBytes(Integer.parseInt(length.trim()));
        String type = header("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
    }

    /** Header lines up to the empty line, names case-insensitive. */
    static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.putIfAbsent(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    /** One line ending in CRLF or LF, without it; null at the end of the stream. */
    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                break;
            }
            if (line.size() > 16384) {
                throw new IOException("Line too long");
            }
            line.write(b);
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        String text = line.toString(StandardCharsets.ISO_8859_1);
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }

    static void parseForm(String form, Map<String, String> into) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            into.putIfAbsent(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
