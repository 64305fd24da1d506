/*
 * Stand-in for a network camera / door station / recorder (a VAPIX device), written for this
 * project's tests and runs. Not the device maker's firmware.
 */
package com.dortedex.stubs.device;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * A VAPIX device on 127.0.0.1: HTTP digest authentication against its users, a parameter store,
 * the CGIs registered with {@link #addCgi} (param.cgi list and jpg/image.cgi so far), the
 * RTSP-over-HTTP stream request and, optionally, mDNS advertising.
 * <pre>
 * DeviceStandIn device = new DeviceStandIn().serial("ACCC8E000002").start(0, false);
 * device.addUser("ACCAdmin", "secret");
 * ... device.getPort() ...
 * device.stop();
 * </pre>
 * Identity (serial, model, ...) is kept in the parameters; the setters write them there. Set them
 * before {@link #start}: the realm and the mDNS name are taken at start.
 */
public final class DeviceStandIn implements AutoCloseable {
    public static final String HOST = "127.0.0.1";
    public static final String STREAM_PATH = "/axis-media/media.amp";
    public static final String SERVICE_TYPE = MdnsAdvertiser.SERVICE_TYPE;

    private final Map<String, String> users = new ConcurrentHashMap<>();
    private final ParameterStore params = new ParameterStore();
    private final Map<String, Route> cgis = new ConcurrentHashMap<>();
    private final List<String> requestLog = new CopyOnWriteArrayList<>();
    private final Set<Socket> connections = ConcurrentHashMap.newKeySet();
    private final ExecutorService threads = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "device-stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private volatile boolean refuseStreams;
    private volatile Consumer<String> log = line -> { };
    private ServerSocket server;
    private DigestAuth auth;
    private RtspTunnel tunnel;
    private MdnsAdvertiser mdns;

    private static final class Route {
        final boolean requiresAuth;
        final Cgi cgi;

        Route(boolean requiresAuth, Cgi cgi) {
            this.requiresAuth = requiresAuth;
            this.cgi = cgi;
        }
    }

    /** A camera (AXIS M3045-V, serial ACCC8E000001, one video source) with the user root/pass. */
    public DeviceStandIn() {
        users.put("root", "pass");
        params.set("Brand.Brand", "AXIS");
        params.set("Brand.ProdType", "Network Camera");
        model("M3045-V");
        params.set("Properties.System.SerialNumber", "ACCC8E000001");
        params.set("Properties.System.Architecture", "armv7hf");
        firmware("9.80.1");
        params.set("Properties.Image.Resolution", "1920x1080,1280x720,640x360");
        params.set("Properties.Image.NbrOfViews", "1");
        params.set("System.CameraOrientationSet", "yes");
        params.set("ImageSource.I0.CameraTiltOrientation", "0");
        videoSources(1);
        params.set("StreamProfile.MaxGroups", "26");
        addStreamProfile("ACC_Low", "Camera Companion low quality stream", "videocodec=h264&resolution=640x360&fps=5");
        addStreamProfile("ACC_High", "Camera Companion high quality stream", "videocodec=h264&resolution=1920x1080&fps=15");
        addCgi("/axis-cgi/param.cgi", true, new ParamCgi(params));
        addCgi("/axis-cgi/jpg/image.cgi", true, new ImageCgi(this));
    }

    // ---- identity and parameters ----

    public DeviceStandIn serial(String serial) {
        params.set("Properties.System.SerialNumber", serial.toUpperCase());
        return this;
    }

    /** The product number, e.g. M3045-V or A8105-E. */
    public DeviceStandIn model(String model) {
        params.set("Brand.ProdNbr", model);
        params.set("Brand.ProdShortName", "AXIS " + model);
        params.set("Brand.ProdFullName", "AXIS " + model + " " + params.get("Brand.ProdType"));
        return this;
    }

    /** Brand.ProdType, e.g. "Network Camera", "Network Video Door Station", "Network Video Recorder". */
    public DeviceStandIn productType(String productType) {
        params.set("Brand.ProdType", productType);
        params.set("Brand.ProdFullName", "AXIS " + getModel() + " " + productType);
        return this;
    }

    public DeviceStandIn firmware(String version) {
        params.set("Properties.Firmware.Version", version);
        return this;
    }

    /** ImageSource.NbrOfSources and one enabled Image.I&lt;n&gt; group per source. */
    public DeviceStandIn videoSources(int count) {
        params.set("ImageSource.NbrOfSources", String.valueOf(count));
        for (int i = 0; params.get("Image.I" + i + ".Enabled") != null || i < count; i++) {
            if (i < count) {
                params.set("Image.I" + i + ".Enabled", "yes");
                params.set("Image.I" + i + ".Name", "Camera " + (i + 1));
                params.set("Image.I" + i + ".Appearance.Resolution", "1920x1080");
            } else {
                params.remove("Image.I" + i);
            }
        }
        return this;
    }

    /** Adds StreamProfile.S&lt;n&gt;.Name/Description/Parameters at the first free n. */
    public DeviceStandIn addStreamProfile(String name, String description, String parameters) {
        String group = "StreamProfile.S" + params.freeIndex("StreamProfile", "S");
        params.set(group + ".Name", name).set(group + ".Description", description).set(group + ".Parameters", parameters);
        return this;
    }

    public DeviceStandIn removeStreamProfile(String name) {
        String group = streamProfileGroup(name);
        if (group != null) {
            params.remove(group);
        }
        return this;
    }

    /** The Parameters of the stream profile with this name, or null when the device has none. */
    public String streamProfileParameters(String name) {
        String group = streamProfileGroup(name);
        return group == null ? null : params.get(group + ".Parameters");
    }

    private String streamProfileGroup(String name) {
        for (Map.Entry<String, String> entry : params.all().entrySet()) {
            String key = entry.getKey();
            if (key.regionMatches(true, 0, "StreamProfile.S", 0, 15) && key.endsWith(".Name")
                    && entry.getValue().equals(name)) {
                return key.substring(0, key.length() - ".Name".length());
            }
        }
        return null;
    }

    /** The live parameter store: tests may read and set any parameter. */
    public ParameterStore params() {
        return params;
    }

    public String getSerial() {
        return params.get("Properties.System.SerialNumber");
    }

    public String getModel() {
        return params.get("Brand.ProdNbr");
    }

    /** The mDNS service name, "AXIS &lt;model&gt; - &lt;serial&gt;". */
    public String getServiceName() {
        return "AXIS " + getModel() + " - " + getSerial();
    }

    /** The digest realm, "AXIS_&lt;serial&gt;". */
    public String getRealm() {
        return "AXIS_" + getSerial();
    }

    boolean hasCamera(String camera) {
        try {
            int n = Integer.parseInt(camera);
            return n >= 1 && n <= Integer.parseInt(params.get("ImageSource.NbrOfSources"));
        } catch (RuntimeException e) {
            return false;
        }
    }

    // ---- users, streams, CGIs ----

    public DeviceStandIn addUser(String user, String password) {
        users.put(user, password);
        return this;
    }

    public DeviceStandIn removeUser(String user) {
        users.remove(user);
        return this;
    }

    /** The live user map (name to password). */
    public Map<String, String> users() {
        return users;
    }

    /** While true, stream requests (RTSP DESCRIBE) are answered 503 Service Unavailable. */
    public DeviceStandIn refuseStreams(boolean refuse) {
        refuseStreams = refuse;
        return this;
    }

    public boolean isRefusingStreams() {
        return refuseStreams;
    }

    /** Serves a CGI or API at this path (no query), replacing any CGI there. */
    public DeviceStandIn addCgi(String path, boolean requiresAuth, Cgi cgi) {
        cgis.put(path, new Route(requiresAuth, cgi));
        return this;
    }

    /** Every request received, "METHOD target" (HTTP) or "RTSP METHOD uri", oldest first. */
    public List<String> requestLog() {
        return Collections.unmodifiableList(requestLog);
    }

    /** Where to print each request as it comes (e.g. System.out::println); silent by default. */
    public DeviceStandIn setLog(Consumer<String> log) {
        this.log = log;
        return this;
    }

    void logRequest(String line) {
        requestLog.add(line);
        log.accept(line);
    }

    // ---- life cycle ----

    /**
     * Listens on 127.0.0.1 at the port (0: any free port, see {@link #getPort}) and, when asked,
     * advertises the device over mDNS.
     */
    public synchronized DeviceStandIn start(int port, boolean advertise) throws IOException {
        if (server != null) {
            throw new IllegalStateException("A stand-in starts once; make a new one");
        }
        auth = new DigestAuth(getRealm(), users);
        tunnel = new RtspTunnel(this, auth);
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(HOST), port));
        ServerSocket listening = server;
        threads.execute(() -> accept(listening));
        if (advertise) {
            mdns = new MdnsAdvertiser(getServiceName(), getPort(), getSerial());
        }
        return this;
    }

    /** Starts on any free port without mDNS. */
    public DeviceStandIn start() throws IOException {
        return start(0, false);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public String getBaseUrl() {
        return "http://" + HOST + ":" + getPort();
    }

    /** Stops advertising, closes every connection (streams included) and the listening socket. */
    public synchronized void stop() {
        if (server == null) {
            return;
        }
        try {
            server.close();
        } catch (IOException e) {
            // Closing anyway.
        }
        tunnel.closeAll();
        for (Socket connection : connections) {
            try {
                connection.close();
            } catch (IOException e) {
                // Closing anyway.
            }
        }
        threads.shutdownNow();
        if (mdns != null) {
            try {
                mdns.close();
            } catch (IOException e) {
                // Closing anyway.
            }
            mdns = null;
        }
    }

    @Override
    public void close() {
        stop();
    }

    private void accept(ServerSocket listening) {
        while (!listening.isClosed()) {
            try {
                Socket socket = listening.accept();
                connections.add(socket);
                threads.execute(() -> serve(socket));
            } catch (IOException | java.util.concurrent.RejectedExecutionException e) {
                // Closed by stop().
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket connection = socket) {
            InputStream in = new BufferedInputStream(connection.getInputStream());
            OutputStream out = new BufferedOutputStream(connection.getOutputStream());
            HttpRequest request = HttpRequest.readHead(in);
            if (request == null) {
                return;
            }
            logRequest(request.method + " " + request.target);
            if (RtspTunnel.isTunnelRequest(request)) {
                tunnel.serve(connection, request, in, out);
                return;
            }
            request.readBody(in);
            respond(request).write(out, request.version);
        } catch (IOException | RuntimeException e) {
            // The peer went away or sent something unreadable.
        } finally {
            connections.remove(socket);
        }
    }

    private HttpResponse respond(HttpRequest request) {
        Route route = cgis.get(request.path);
        if (route == null) {
            return HttpResponse.text(404, "Not Found", "Not found: " + request.path + "\n");
        }
        request.user = auth.verify(request.header("Authorization"), request.method, request.target);
        if (route.requiresAuth && request.user == null) {
            return HttpResponse.text(401, "Unauthorized", "Unauthorized\n")
                    .header("WWW-Authenticate", auth.challenge());
        }
        try {
            return route.cgi.handle(request);
        } catch (Exception e) {
            return HttpResponse.text(500, "Internal Server Error", e + "\n");
        }
    }
}
