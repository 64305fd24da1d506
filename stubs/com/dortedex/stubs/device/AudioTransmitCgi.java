/*
 * Stand-in for a network camera / door station / recorder (a VAPIX device), written for this
 * project's tests and runs. Not the device maker's firmware.
 */
package com.dortedex.stubs.device;

import java.io.ByteArrayOutputStream;

/**
 * {@code /axis-cgi/audio/transmit.cgi}: audio POSTed to the device's speaker. A client streams it
 * with a large Content-Length and stops by closing the connection; what came is kept, in order,
 * with the content type it came as.
 */
final class AudioTransmitCgi implements Cgi {
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private volatile String contentType;

    @Override
    public HttpResponse handle(HttpRequest request) {
        if (!"POST".equals(request.method)) {
            return HttpResponse.text(405, "Method Not Allowed", "POST the audio\n");
        }
        if (request.body.length > 0) {
            synchronized (received) {
                received.write(request.body, 0, request.body.length);
            }
            contentType = request.header("Content-Type");
        }
        return HttpResponse.ok("");
    }

    byte[] received() {
        synchronized (received) {
            return received.toByteArray();
        }
    }

    String contentType() {
        return contentType;
    }
}
