/*
 * Stand-in for a network camera / door station / recorder (a VAPIX device), written for this
 * project's tests and runs. Not the device maker's firmware.
 */
package com.dortedex.stubs.device;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** An HTTP answer: status, headers and a body, written with Content-Length and Connection: close. */
public final class HttpResponse {
    public final int status;
    public final String reason;
    public final Map<String, String> headers = new LinkedHashMap<>();
    public final byte[] body;

    public HttpResponse(int status, String reason, String contentType, byte[] body) {
        this.status = status;
        this.reason = reason;
        this.body = body;
        if (contentType != null) {
            headers.put("Content-Type", contentType);
        }
    }

    public static HttpResponse text(int status, String reason, String text) {
        return new HttpResponse(status, reason, "text/plain", text.getBytes(StandardCharsets.UTF_8));
    }

    public static HttpResponse ok(String text) {
        return text(200, "OK", text);
    }

    /** 200 with an XML document (UTF-8). */
    public static HttpResponse xml(String xml) {
        return new HttpResponse(200, "OK", "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    /** 200 with a JSON document. */
    public static HttpResponse json(String json) {
        return new HttpResponse(200, "OK", "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    /** 404, as a device answers for a CGI it does not have. */
    public static HttpResponse notFound(String path) {
        return text(404, "Not Found", "Not found: " + path + "\n");
    }

    public HttpResponse header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    void write(OutputStream out, String version) throws IOException {
        StringBuilder head = new StringBuilder();
        head.append(version.startsWith("HTTP/1.0") ? "HTTP/1.0" : "HTTP/1.1")
                .append(' ').append(status).append(' ').append(reason).append("\r\n");
        for (Map.Entry<String, String> header : headers.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        head.append("Content-Length: ").append(body.length).append("\r\n");
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }
}
