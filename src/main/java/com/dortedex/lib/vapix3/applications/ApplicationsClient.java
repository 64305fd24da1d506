/*
 * Each public method runs its HTTP request as a bolts background task tied to the caller's
 * cancellation token, and all calls on one instance share one VapixHttpClient. The list call
 * parses the XML reply, rejects any root other than a reply with result "ok", and builds one
 * VapixApplication per application child. Start and remove both go through controlAsync. The
 * upload call builds the whole multipart body in memory before posting it. All three text-answer
 * calls pass the device's answer to checkAnswer, which turns codes 4 and 6 into their own
 * exceptions and any other non-OK answer into an invalid-response exception.
 */
package com.dortedex.lib.vapix3.applications;

import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.VapixException;
import com.dortedex.lib.vapix3.VapixHttpClient;
import com.dortedex.lib.vapix3.VapixXml;

import org.w3c.dom.Element;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import bolts.CancellationToken;
import bolts.Task;

/**
 * Lists, uploads, starts and removes applications (ACAPs) through /axis-cgi/applications/:
 * <ul>
 * <li>GET list.cgi answers &lt;reply result="ok"&gt;&lt;application Name=".." .../&gt;...&lt;/reply&gt;;</li>
 * <li>GET control.cgi?action=start|remove&amp;package=&lt;name&gt; answers "OK", or "Error: &lt;n&gt;",
 * where 4 means no such application and 6 that it is already running;</li>
 * <li>POST upload.cgi, multipart/form-data with the package in the part "packfil", answers "OK" or
 * "Error: &lt;n&gt;".</li>
 * </ul>
 */
public class ApplicationsClient {
    private static final String PATH = "/axis-cgi/applications/";
    /**
     * Compared by exact string equality with the trimmed text after "error:", so "Error: 4"
     * matches while "Error: 42" does not.
     */
    static final String ERROR_NOT_FOUND = "4";
    static final String ERROR_ALREADY_RUNNING = "6";

    private final VapixHttpClient httpClient = new VapixHttpClient();

    public Task<Collection<VapixApplication>> listInstalledApplicationsAsync(final VapixDevice device,
                                                                           final CancellationToken cancellationToken) {
        return Task.callInBackground(new Callable<Collection<VapixApplication>>() {
            @Override
            public Collection<VapixApplication> call() throws Exception {
                Element reply = VapixXml.parse(httpClient.get(device, PATH + "list.cgi", cancellationToken));
                // Both checks are needed, because a well-formed XML answer can still have another
                // root element or a result other than "ok".
                if (!"reply".equals(VapixXml.localNameOf(reply)) || !"ok".equals(reply.getAttribute("result"))) {
                    throw new InvalidServerResponseVapixException("Application list failed on " + device);
                }
                List<VapixApplication> applications = new ArrayList<>();
                for (Element application : VapixXml.children(reply, "application")) {
                    // DOM's getAttribute returns an empty string when the attribute is absent, so
                    // an entry without Name yields an application named "".
                    applications.add(new VapixApplication(application.getAttribute("Name")));
                }
                return applications;
            }
        }, cancellationToken);
    }

    /**
     * Fails with {@link VapixApplicationAlreadyRunningException} when it already runs.
     */
    public Task<Void> startApplicationAsync(VapixDevice device, String name, CancellationToken cancellationToken) {
        return controlAsync(device, "start", name, cancellationToken);
    }

    /**
     * Fails with {@link VapixApplicationNotFoundException} when it is not installed.
     */
    public Task<Void> removeApplicationAsync(VapixDevice device, String name, CancellationToken cancellationToken) {
        return controlAsync(device, "remove", name, cancellationToken);
    }

    /**
     * Uploads and installs the package read from the stream (size bytes, or up to its end when
     * size is not positive); the stream is closed.
     */
    public Task<Void> uploadApplicationAsync(final VapixDevice device, final InputStream inputStream, final int size,
                                             final CancellationToken cancellationToken) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The boundary changes with every call and is built from hex digits, so the header
                // and trailer below share one value.
                String boundary = "----VapixUpload" + Long.toHexString(System.nanoTime());
                // The extra 512 bytes make room for the part headers and trailer. When size is
                // zero or negative, the buffer starts at 512 bytes and grows as the stream is
                // read.
                ByteArrayOutputStream body = new ByteArrayOutputStream(Math.max(size, 0) + 512);
                body.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"packfil\"; filename=\"application.eap\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                // Reads the package into memory and closes the caller's stream, also when a read
                // fails.
                copy(inputStream, body, size);
                body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
                byte[] answer = httpClient.post(device, PATH + "upload.cgi",
                        "multipart/form-data; boundary=" + boundary, body.toByteArray(), cancellationToken);
                // The upload answer has no package name, so "application" stands in for it in any
                // error message.
                checkAnswer(new String(answer, StandardCharsets.UTF_8), device, "upload", "application");
                return null;
            }
        }, cancellationToken);
    }

    private Task<Void> controlAsync(final VapixDevice device, final String action, final String name,
                                    final CancellationToken cancellationToken) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Only the name is URL-encoded; the action is always "start" or "remove", passed
                // by the two callers above.
                String answer = httpClient.getText(device, PATH + "control.cgi?action=" + action + "&package="
                        + VapixHttpClient.encode(name), cancellationToken);
                checkAnswer(answer, device, action, name);
                return null;
            }
        }, cancellationToken);
    }

    private static void checkAnswer(String answer, VapixDevice device, String action, String name)
            throws VapixException {
        String text = answer.trim();
        // The answer is trimmed first, so "OK\r\n" passes, and the case-insensitive check also
        // accepts "ok".
        if (text.toUpperCase(Locale.US).startsWith("OK")) {
            return;
        }
        String message = action + " of " + name + " failed on " + device + ": " + text;
        if (text.toLowerCase(Locale.US).startsWith("error:")) {
            // For example, "Error: 6" leaves the code "6" and throws
            // VapixApplicationAlreadyRunningException. Any other code, or text without the prefix,
            // falls through to the invalid-response exception.
            String code = text.substring("error:".length()).trim();
            if (ERROR_NOT_FOUND.equals(code)) {
                throw new VapixApplicationNotFoundException(message);
            }
            if (ERROR_ALREADY_RUNNING.equals(code)) {
                throw new VapixApplicationAlreadyRunningException(message);
            }
        }
        throw new InvalidServerResponseVapixException(message);
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, int size) throws IOException {
        try (InputStream input = in) {
            byte[] buffer = new byte[8192];
            // A size that is not positive means read to the end of the stream, capped at
            // Integer.MAX_VALUE bytes.
            int remaining = size > 0 ? size : Integer.MAX_VALUE;
            int read;
            // Each read asks for at most the bytes still wanted. With size 10000, the first read
            // asks for 8192 and the next for 1808. A stream that ends early just stops the loop,
            // with no error.
            while (remaining > 0 && (read = input.read(buffer, 0, Math.min(buffer.length, remaining))) != -1) {
                out.write(buffer, 0, read);
                remaining -= read;
            }
        }
    }
}
