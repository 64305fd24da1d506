/*
 * Stand-in for a network camera / door station / recorder (a VAPIX device), written for this
 * project's tests and runs. Not the device maker's firmware.
 */
package com.dortedex.stubs.device;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * The installed applications (ACAPs), under {@code /axis-cgi/applications/}:
 * <ul>
 * <li>{@code list.cgi}: {@code <reply result="ok"><application Name NiceName Version Status/>...</reply>};</li>
 * <li>{@code control.cgi?action=start|remove&package=<name>}: "OK", or "Error: 4" (not
 * installed) or "Error: 6" (start of a running application);</li>
 * <li>{@code upload.cgi}: POST multipart/form-data with the package in the part "packfil"; the
 * application is installed, stopped, and answered "OK". Its name is the package's
 * {@code APPNAME="..."} (read from the package, gzipped or not), else the part's file name
 * without its extension.</li>
 * </ul>
 * The device is told of every application installed, started or removed (its own parameters come and go
 * with it).
 */
final class ApplicationsCgi implements Cgi {
    static final String PATH = "/axis-cgi/applications/";
    private static final Pattern APPNAME = Pattern.compile("APPNAME=\"?([A-Za-z0-9_.-]+)\"?");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** Name to status, "Running" or "Stopped", in the order installed. */
    private final Map<String, String> installed = new LinkedHashMap<>();
    private final Consumer<String> changed;

    ApplicationsCgi(Consumer<String> changed) {
        this.changed = changed;
    }

    synchronized Map<String, String> installed() {
        return new LinkedHashMap<>(installed);
    }

    synchronized void install(String name, boolean running) {
        installed.put(name, running ? "Running" : "Stopped");
        changed.accept(name);
    }

    @Override
    public synchronized HttpResponse handle(HttpRequest request) throws IOException {
        switch (request.path.substring(PATH.length())) {
            case "list.cgi":
                StringBuilder xml = new StringBuilder("<reply result=\"ok\">");
                installed.forEach((name, status) -> xml.append("<application").append(Xml.attribute("Name", name))
                        .append(Xml.attribute("NiceName", name)).append(Xml.attribute("Version", "1.0"))
                        .append(Xml.attribute("Status", status)).append("/>"));
                return HttpResponse.xml(xml.append("</reply>").toString());
            case "control.cgi":
                return control(request.param("action"), request.param("package"));
            case "upload.cgi":
                return upload(request);
            default:
                return HttpResponse.notFound(request.path);
        }
    }

    private HttpResponse control(String action, String name) {
        if (name == null || !installed.containsKey(name)) {
            return HttpResponse.ok("Error: 4\r\n");
        }
        if ("start".equals(action)) {
            if ("Running".equals(installed.get(name))) {
                return HttpResponse.ok("Error: 6\r\n");
            }
            installed.put(name, "Running");
            changed.accept(name);
            return HttpResponse.ok("OK\r\n");
        }
        if ("remove".equals(action)) {
            installed.remove(name);
            changed.accept(name);
            return HttpResponse.ok("OK\r\n");
        }
        return HttpResponse.ok("Error: 1\r\n");
    }

    private HttpResponse upload(HttpRequest request) throws IOException {
        String type = request.header("Content-Type");
        int boundaryAt = type == null ? -1 : type.indexOf("boundary=");
        if (!"POST".equals(request.method) || boundaryAt < 0) {
            return HttpResponse.ok("Error: 1\r\n");
        }
        String boundary = "--" + type.substring(boundaryAt + "boundary=".length()).replace("\"", "").trim();
        // ISO-8859-1 keeps one char per byte, so indexes in the text are indexes in the body.
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        int part = body.indexOf("name=\"packfil\"");
        int start = part < 0 ? -1 : body.indexOf("\r\n\r\n", part);
        int end = start < 0 ? -1 : body.indexOf("\r\n" + boundary, start + 4);
        if (end < 0) {
            return HttpResponse.ok("Error: 1\r\n");
        }
        byte[] pack = body.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1);
        String name = applicationName(pack);
        if (name == null) {
            Matcher filename = FILENAME.matcher(body.substring(part, start));
            name = filename.find() ? filename.group(1).replaceFirst("\\.[^.]*$", "") : null;
        }
        if (name == null || name.isEmpty()) {
            return HttpResponse.ok("Error: 1\r\n");
        }
        installed.put(name, "Stopped");
        changed.accept(name);
        return HttpResponse.ok("OK\r\n");
    }

    /** APPNAME from the package's text (a gzipped package is unpacked first), or null. */
    private static String applicationName(byte[] pack) {
        byte[] content = pack;
        if (pack.length > 2 && (pack[0] & 0xff) == 0x1f && (pack[1] & 0xff) == 0x8b) {
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(pack))) {
                content = in.readAllBytes();
            } catch (IOException e) {
                return null;
            }
        }
        Matcher matcher = APPNAME.matcher(new String(content, StandardCharsets.ISO_8859_1));
        return matcher.find() ? matcher.group(1) : null;
    }
}
