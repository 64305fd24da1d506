/*
 * Stand-in for a network camera / door station / recorder (a VAPIX device), written for this
 * project's tests and runs. Not the device maker's firmware.
 */
package com.dortedex.stubs.device;

import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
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
 * A VAPIX device on 127.0.0.1 of one {@link DeviceKind} (camera, door station or recorder),
 * seeded like a real one ({@link DeviceSeed}): HTTP digest authentication against its users, a
 * parameter store, the CGIs and APIs the app's VAPIX clients call (see the README's "Device
 * stand-in"), the RTSP-over-HTTP stream request and, optionally, mDNS advertising. What the app
 * changes is kept and can be read back here.
 * <pre>
 * DeviceStandIn device = new DeviceStandIn(DeviceKind.DOOR_STATION).serial("ACCC8E000002").start(0, false);
 * device.addUser("ACCAdmin", "secret");
 * ... device.getPort() ... device.portActions() ...
 * device.stop();
 * </pre>
 * Identity (serial, model, ...) is kept in the parameters; the setters write them there. Set them
 * before {@link #start}: the realm and the mDNS name are taken at start.
 * <p>
 * A locked device ({@link #locked}) has no root password: it answers every request with a
 * redirect to /pwdroot/pwdRoot.shtml, but pwdgrp.cgi?action=add for the root user, which it takes
 * without credentials and which unlocks it.
 */
public final class DeviceStandIn implements AutoCloseable {
    public static final String HOST = "127.0.0.1";
    public static final String STREAM_PATH = "/axis-media/media.amp";
    /** The mDNS service type of cameras and door stations; see {@link DeviceKind#serviceType}. */
    public static final String SERVICE_TYPE = DeviceKind.CAMERA.serviceType;
    static final String LOCKED_LOCATION = "/pwdroot/pwdRoot.shtml";

    private final DeviceKind kind;
    private final Map<String, String> users = new ConcurrentHashMap<>();
    private final Map<String, List<String>> userGroups = new ConcurrentHashMap<>();
    private final ParameterStore params = new ParameterStore();
    private final Map<String, Route> cgis = new ConcurrentHashMap<>();
    private final List<String> requestLog = new CopyOnWriteArrayList<>();
    private final Set<Socket> connections = ConcurrentHashMap.newKeySet();
    private final ExecutorService threads = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "device-stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private final DiskStore disks = new DiskStore(params);
    private final ActionService actions = new ActionService();
    private final ApplicationsCgi applications = new ApplicationsCgi(this::applicationChanged);
    private final RemoteAccessAcap remoteAccess = new RemoteAccessAcap(this);
    private final IoPortCgi ioPorts = new IoPortCgi(params);
    private final LightControlCgi lights = new LightControlCgi(this);
    private final PtzCgi ptz = new PtzCgi(this);
    private final RecordListCgi recordings = new RecordListCgi();
    private final RecorderApi recorder = new RecorderApi(this);
    private final AudioTransmit audioTransmit = new AudioTransmit();
    private final DoorStationNotifierCgi doorStationNotifier = new DoorStationNotifierCgi(this);
    private volatile boolean refuseStreams;
    private volatile boolean locked;
    private volatile long clockOffsetMillis;
    private volatile Consumer<String> log = line -> { };
    private ServerSocket server;
    private javax.net.ssl.SSLContext tls;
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
        this(DeviceKind.CAMERA);
    }

    /** A device of this kind, seeded as {@link DeviceSeed} says, with the user root/pass. */
    public DeviceStandIn(DeviceKind kind) {
        this.kind = kind;
        addUser("root", "pass", "root", "admin", "operator", "viewer", "ptz");
        DeviceSeed.seed(this);
        DeviceSeed.seedRecordings(this, recordings.recordings());
        addCgi("/axis-cgi/param.cgi", true, new ParamCgi(params));
        addCgi(PwdGrpCgi.PATH, true, new PwdGrpCgi(this));
        addCgi("/vapix/services", true, new SoapCgi(actions::call, new EventService(this)::call));
        for (String cgi : new String[]{"list.cgi", "control.cgi", "upload.cgi"}) {
            addCgi(ApplicationsCgi.PATH + cgi, true, applications);
        }
        addCgi("/axis-cgi/date.cgi", true, new DateCgi(this));
        addCgi("/axis-cgi/time.cgi", true, new TimeCgi(this));
        addCgi("/axis-cgi/io/port.cgi", true, ioPorts);
        addCgi(DoorStationNotifierCgi.PATH, true, doorStationNotifier);
        DiskCgi diskCgi = new DiskCgi(disks);
        for (String cgi : new String[]{"list.cgi", "mount.cgi", "format.cgi", "job.cgi", "properties.cgi"}) {
            addCgi(DiskCgi.PATH + cgi, true, diskCgi);
        }
        if (kind.hasVideo()) {
            addCgi("/axis-cgi/jpg/image.cgi", true, new ImageCgi(this));
            addCgi("/axis-cgi/lightcontrol.cgi", true, lights);
            addCgi("/axis-cgi/com/ptz.cgi", true, ptz);
            addCgi("/axis-cgi/record/list.cgi", true, recordings);
            NetworkShareCgi shareCgi = new NetworkShareCgi(disks);
            for (String cgi : new String[]{"list.cgi", "add.cgi", "modify.cgi", "bind.cgi", "unbind.cgi"}) {
                addCgi(NetworkShareCgi.PATH + cgi, true, shareCgi);
            }
        } else {
            recorder.register();
        }
    }

    // ---- identity and parameters ----

    public DeviceStandIn serial(String serial) {
        params.set("Properties.System.SerialNumber", serial.toUpperCase());
        DeviceSeed.addresses(params, serial.toUpperCase());
        return this;
    }

    public DeviceKind getKind() {
        return kind;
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

    /**
     * ImageSource.NbrOfSources, one enabled Image.I&lt;n&gt; group and Properties.Image.I&lt;n&gt;.Resolution
     * per source, and the seeded recordings of each source.
     */
    public DeviceStandIn videoSources(int count) {
        params.set("ImageSource.NbrOfSources", String.valueOf(count));
        for (int i = 0; params.get("Image.I" + i + ".Enabled") != null || i < count; i++) {
            if (i < count) {
                params.set("Image.I" + i + ".Enabled", "yes");
                params.set("Image.I" + i + ".Name", "Camera " + (i + 1));
                params.set("Image.I" + i + ".Appearance.Resolution", "1920x1080");
                params.set("Properties.Image.I" + i + ".Resolution", params.get("Properties.Image.Resolution"));
            } else {
                params.remove("Image.I" + i);
                params.remove("Properties.Image.I" + i);
            }
        }
        DeviceSeed.seedRecordings(this, recordings.recordings());
        applicationChanged(DeviceSeed.VMD3);
        return this;
    }

    /**
     * The parameters of an installed application: with VMD3, VMD3.Camera&lt;n&gt;.Enabled for each
     * video source n (from 1; "no" until set), gone when it is removed.
     */
    private void applicationChanged(String name) {
        if (RemoteAccessAcap.NAME.equals(name)) {
            if ("Running".equals(applications.installed().get(name))) {
                remoteAccess.start();
            } else {
                remoteAccess.stop();
                params.remove(name);
            }
            return;
        }
        if (!DeviceSeed.VMD3.equals(name)) {
            return;
        }
        if (!applications.installed().containsKey(name)) {
            params.remove(name);
            return;
        }
        String sources = params.get("ImageSource.NbrOfSources");
        int count = sources == null ? 0 : Integer.parseInt(sources);
        for (int camera = 1; params.has(name + ".Camera" + camera + ".Enabled") || camera <= count; camera++) {
            String enabled = name + ".Camera" + camera + ".Enabled";
            if (camera > count) {
                params.remove(name + ".Camera" + camera);
            } else if (!params.has(enabled)) {
                params.set(enabled, "no");
            }
        }
    }

    /** Gives the device PTZ (com/ptz.cgi; Properties.PTZ.PTZ) or takes it away. */
    public DeviceStandIn ptz(boolean ptz) {
        params.set("Properties.PTZ.PTZ", ptz ? "yes" : "no");
        return this;
    }

    public boolean hasPtz() {
        return "yes".equals(params.get("Properties.PTZ.PTZ"));
    }

    /** Gives the device a light (lightcontrol.cgi; Properties.LightControl.LightControl) or takes it away. */
    public DeviceStandIn light(boolean light) {
        params.set("Properties.LightControl.LightControl", light ? "yes" : "no");
        return this;
    }

    public boolean hasLight() {
        return "yes".equals(params.get("Properties.LightControl.LightControl"));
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

    /** Adds an administrator: primary group "users", secondary groups admin, operator, viewer, ptz. */
    public DeviceStandIn addUser(String user, String password) {
        return addUser(user, password, "users", "admin", "operator", "viewer", "ptz");
    }

    /** Adds (or replaces) a user with its primary group and secondary groups. */
    public DeviceStandIn addUser(String user, String password, String primaryGroup, String... secondaryGroups) {
        List<String> groups = new ArrayList<>();
        groups.add(primaryGroup);
        groups.addAll(Arrays.asList(secondaryGroups));
        userGroups.put(user, Collections.unmodifiableList(groups));
        users.put(user, password);
        return this;
    }

    public DeviceStandIn removeUser(String user) {
        users.remove(user);
        userGroups.remove(user);
        return this;
    }

    /** The live user map (name to password). */
    public Map<String, String> users() {
        return users;
    }

    /** The user's groups, primary first, or null for a user the device does not have. */
    public List<String> userGroups(String user) {
        return users.containsKey(user) ? userGroups.get(user) : null;
    }

    /**
     * Locks the device (it loses every user, root too) or unlocks it. A locked device redirects
     * every request to the set-root-password page until pwdgrp.cgi adds the root user.
     */
    public DeviceStandIn locked(boolean locked) {
        if (locked) {
            users.clear();
            userGroups.clear();
        }
        params.set("System.RootPwdSet", locked ? "no" : "yes");
        this.locked = locked;
        return this;
    }

    public boolean isLocked() {
        return locked;
    }

    // ---- what the app changed ----

    /** The action service: its templates, and the action configurations and rules it was given. */
    public ActionService actions() {
        return actions;
    }

    /** The installed applications: name to "Running" or "Stopped". */
    /** The remote access ACAP (see {@link RemoteAccessAcap}): what its setup was told. */
    public RemoteAccessAcap remoteAccess() {
        return remoteAccess;
    }

    public Map<String, String> applications() {
        return applications.installed();
    }

    public DeviceStandIn installApplication(String name, boolean running) {
        applications.install(name, running);
        return this;
    }

    /** What the door station notifier application was configured with ({"salt","nsUrl"}), or null. */
    public JsonObject doorStationNotifierConfiguration() {
        return doorStationNotifier.configuration();
    }

    /** Every io/port.cgi action run, "port:scheme" (e.g. {@code 2:/5000\}), oldest first. */
    public List<String> portActions() {
        return ioPorts.log();
    }

    /** Whether the output port (numbered from 1, as port.cgi does) is active now. */
    public boolean isPortActive(int port) {
        return ioPorts.isActive(port);
    }

    /** The manual intensity (0-100) of light n (from 1; lightcontrol.cgi's "led&lt;n-1&gt;"). */
    public Integer lightIntensity(int light) {
        return lights.intensity("led" + (light - 1));
    }

    /** The PTZ view of a camera (from 1): "pan=..,tilt=..,zoom=..". */
    public String ptzPosition(int camera) {
        return ptz.position(camera);
    }

    /** The audio sent to transmit.cgi so far, as it came. */
    public byte[] audioReceived() {
        return audioTransmit.received();
    }

    /** The content type the last audio came as, or null. */
    public String audioContentType() {
        return audioTransmit.contentType();
    }

    /** The device clock, as date.cgi, time.cgi or the recorder's setDateTime set it. */
    public Instant clock() {
        return Instant.now().plusMillis(clockOffsetMillis);
    }

    void setClock(Instant now) {
        clockOffsetMillis = now.toEpochMilli() - System.currentTimeMillis();
    }

    /** The live list of recordings that record/list.cgi lists. */
    public List<DeviceRecording> recordings() {
        return recordings.recordings();
    }

    /** The disks and network shares. */
    public DiskStore disks() {
        return disks;
    }

    /** The recorder API's state (used on a recorder only). */
    public RecorderApi recorder() {
        return recorder;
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

    /** Audio transmissions (transmit.cgi POSTs) that authenticated, ended or still going. */
    public int audioTransmissions() {
        return audioTransmit.transmissions();
    }

    /** Audio bytes received by transmit.cgi, all transmissions together. */
    public long audioBytesReceived() {
        return audioTransmit.bytes();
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
        server = tls == null ? new ServerSocket() : tls.getServerSocketFactory().createServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(HOST), port));
        ServerSocket listening = server;
        threads.execute(() -> accept(listening));
        if (advertise) {
            mdns = new MdnsAdvertiser(kind.serviceType, getServiceName(), getPort(), getSerial());
        }
        return this;
    }

    /** Serves HTTPS instead of HTTP, presenting the context's certificate (set before start). */
    public DeviceStandIn https(javax.net.ssl.SSLContext context) {
        tls = context;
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
        remoteAccess.stop();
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
            if (locked && !PwdGrpCgi.isUnlockRequest(request)) {
                if (!RtspTunnel.isTunnelRequest(request)) {
                    request.readBody(in);
                }
                HttpResponse.text(302, "Found", "The device has no root password\n")
                        .header("Location", LOCKED_LOCATION).write(out, request.version);
                return;
            }
            if (RtspTunnel.isTunnelRequest(request)) {
                tunnel.serve(connection, request, in, out);
                return;
            }
            if (kind.hasVideo() && AudioTransmit.isTransmitRequest(request)) {
                audioTransmit.serve(request, in, out, auth);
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
            return HttpResponse.notFound(request.path);
        }
        request.user = auth.verify(request.header("Authorization"), request.method, request.target);
        if (route.requiresAuth && request.user == null && !locked) {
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
