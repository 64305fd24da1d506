/*
 * Stand-in for a network camera / door station / recorder (a VAPIX device), written for this
 * project's tests and runs. Not the device maker's firmware.
 */
package com.dortedex.stubs.device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * /axis-cgi/audio/transmit.cgi: audio to the device's speaker, a POST whose body (audio/basic,
 * mu-law) streams for as long as the client talks, sent chunked or with a Content-Length. The
 * stand-in plays nothing: it counts the transmissions and keeps the audio received, in order, with
 * the content type it came as.
 */
final class AudioTransmit {
    static final String PATH = "/axis-cgi/audio/transmit.cgi";

    private final AtomicInteger transmissions = new AtomicInteger();
    private final AtomicLong bytes = new AtomicLong();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private volatile String contentType;

    static boolean isTransmitRequest(HttpRequest request) {
        return PATH.equals(request.path) && "POST".equals(request.method);
    }

    int transmissions() {
        return transmissions.get();
    }

    long bytes() {
        return bytes.get();
    }

    byte[] received() {
        synchronized (received) {
            return received.toByteArray();
        }
    }

    String contentType() {
        return contentType;
    }

    /** Authenticates, then reads the audio until the body or the connection ends. */
    void serve(HttpRequest request, InputStream in, OutputStream out, DigestAuth auth) throws IOException {
        request.user = auth.verify(request.header("Authorization"), request.method, request.target);
        if (request.user == null) {
            skipBody(request, in, false);
            HttpResponse.text(401, "Unauthorized", "Unauthorized\n")
                    .header("WWW-Authenticate", auth.challenge()).write(out, request.version);
            return;
        }
        transmissions.incrementAndGet();
        contentType = request.header("Content-Type");
        skipBody(request, in, true);
        HttpResponse.text(200, "OK", "").write(out, request.version);
    }

    private void skipBody(HttpRequest request, InputStream in, boolean count) throws IOException {
        String length = request.header("Content-Length");
        if ("chunked".equalsIgnoreCase(request.header("Transfer-Encoding"))) {
            String size;
            while ((size = HttpRequest.readLine(in)) != null) {
                int chunk = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (chunk == 0) {
                    HttpRequest.readHeaders(in);
                    return;
                }
                read(in, chunk, count);
                HttpRequest.readLine(in);
            }
        } else if (length != null) {
            read(in, Long.parseLong(length.trim()), count);
        }
    }

    private void read(InputStream in, long length, boolean count) throws IOException {
        byte[] buffer = new byte[4096];
        while (length > 0) {
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, length));
            if (n < 0) {
                return;
            }
            length -= n;
            if (count) {
                bytes.addAndGet(n);
                synchronized (received) {
                    received.write(buffer, 0, n);
                }
            }
        }
    }
}
