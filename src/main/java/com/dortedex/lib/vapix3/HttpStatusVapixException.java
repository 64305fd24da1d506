package com.dortedex.lib.vapix3;

import java.net.URL;

/**
 * The device answered with an HTTP status outside 2xx that has no meaning of its own; the status
 * and the answer's text are kept so clients can tell e.g. a missing API (404) from a failure.
 */
public class HttpStatusVapixException extends InvalidServerResponseVapixException {
    private final int statusCode;
    private final String body;

    public HttpStatusVapixException(int statusCode, String body, URL url) {
        super("HTTP " + statusCode + " from " + url + (body.isEmpty() ? "" : ": " + abbreviate(body)));
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }

    private static String abbreviate(String text) {
        String trimmed = text.trim();
        return trimmed.length() > 200 ? trimmed.substring(0, 200) + "..." : trimmed;
    }
}
