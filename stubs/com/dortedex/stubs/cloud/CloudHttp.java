/*
 * Stand-in for the cloud service's HTTPS front (the cloud is an outside service), written for
 * this project's tests and runs.
 */
package com.dortedex.stubs.cloud;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import oauth.signpost.OAuth;

/**
 * One HTTP/1.1 request to the stand-in, read whole from its connection, and its answer (each
 * connection carries one exchange and is closed after it).
 */
class CloudHttp {
    private CloudHttp() {
    }

    static class Exchange {
        final String method;
        final String path;
        final String rawPath;
        final String rawQuery;
        final Map<String, String> headers = new LinkedHashMap<>();
        final byte[] body;
        private final OutputStream out;
        int status;

        Exchange(InputStream in, OutputStream out) throws IOException {
            this.out = out;
            String[] requestLine = readLine(in).split(" ");
            if (requestLine.length < 3) {
                throw new IOException("Bad request line");
            }
            method = requestLine[0];
            URI uri = URI.create(requestLine[1]);
            path = uri.getPath();
            rawPath = uri.getRawPath();
            rawQuery = uri.getRawQuery();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            String length = header("Content-Length");
            // A body sent without Content-Length, such as a chunked one, is read as empty here,
            // whereas an HTTP/1.1 server is required to read chunked request bodies.
            body = length == null ? new byte[0] : in.readNBytes(Integer.parseInt(length));
        }

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        /** The URL as the client asked for it: https, the Host header, the path and query. */
        String url() {
            String host = header("Host");
            return "https://" + (host == null ? "127.0.0.1" : host) + rawPath + (rawQuery == null ? "" : "?" + rawQuery);
        }

        String query(String name) {
            return rawQuery == null ? null : OAuth.decodeForm(rawQuery).getFirst(name, true);
        }

        void send(int code, String contentType, String text) throws IOException {
            send(code, contentType, text, "");
        }

        /** With more header lines, each ending in CRLF. */
        void send(int code, String contentType, String text, String headerLines) throws IOException {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            write(code, "Content-Type: " + contentType + "\r\nContent-Length: " + bytes.length + "\r\n" + headerLines, bytes);
        }

        void redirect(String location) throws IOException {
            write(302, "Location: " + location + "\r\nContent-Length: 0\r\n", new byte[0]);
        }

        private void write(int code, String headerLines, byte[] bytes) throws IOException {
            status = code;
            String head = "HTTP/1.1 " + code + " " + reason(code) + "\r\n" + headerLines + "Connection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            out.write(bytes);
            out.flush();
        }

        private static String reason(int code) {
            switch (code) {
                case 200: return "OK";
                case 302: return "Found";
                case 400: return "Bad Request";
                case 401: return "Unauthorized";
                case 404: return "Not Found";
                case 403: return "Forbidden";
                case 405: return "Method Not Allowed";
                case 409: return "Conflict";
                default: return code >= 500 ? "Internal Server Error" : "Status";
            }
        }

        private static String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int c = in.read(); c != '\n'; c = in.read()) {
                if (c == -1) {
                    throw new IOException("Connection closed in the request head");
                }
                if (c != '\r') {
                    line.write(c);
                }
            }
            return line.toString(StandardCharsets.ISO_8859_1);
        }
    }
}
