/*
 * Stand-in for the cloud's notification server (the ACC WS notification API), written for this
 * project's tests and runs. Not the cloud service itself.
 */
package com.dortedex.stubs.notification;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The notification server on 127.0.0.1, under &lt;base URL&gt;/1.0/ as the app's
 * AccWsNotificationClient calls it:
 * <ul>
 * <li>GET Session/GetSalt: {"Salt": ..}; GET Notifications/url: {"NSUrl": ..}, where devices send
 * their events;</li>
 * <li>PUT Notifications/application-instances {ConsumerToken, ApplicationType}: the app instance
 * (its push token) of the signed-in user;</li>
 * <li>PUT Notifications/devices {SenderId, Secret, EventType, DeviceSignature}: a device and one
 * event type it sends; the signature must be Base64(HMAC-SHA1(key = HMAC-SHA1(key = NS key,
 * data = salt), data = "SenderId=..&amp;Secret=..&amp;EventType=..")), else 400;</li>
 * <li>PUT Notifications/subscriptions {SenderId, EventType}; DELETE
 * Notifications/subscriptions/{SenderId}[/{EventType}]: the signed-in user's subscriptions.</li>
 * </ul>
 * The registering calls need an OAuth Authorization header; its oauth_token names the user (the
 * signature is not checked), and without one the answer is 401.
 * <pre>
 * NotificationServerStandIn server = new NotificationServerStandIn().start(0);
 * SiteResourcesUrlHolder.setUrls(server.getBaseUrl(), ...);   // the app's ACC WS host
 * ... server.applicationInstances() ...
 * server.stop();
 * </pre>
 */
public final class NotificationServerStandIn implements AutoCloseable {
    public static final String HOST = "127.0.0.1";
    public static final String SALT = "5f1c0de5a17e";
    /** The server's key, hex; a device's nsKeyHash is HMAC-SHA1(key = this, data = the salt). */
    public static final String NS_KEY = "6e6f74696669636174696f6e2d6b6579";
    private static final String API = "/1.0/";
    private static final Pattern OAUTH_TOKEN = Pattern.compile("oauth_token=\"([^\"]*)\"");

    /** A registered app instance: whose it is, its push token and type. */
    public static final class ApplicationInstance {
        public final String user;
        public final String consumerToken;
        public final String applicationType;

        ApplicationInstance(String user, String consumerToken, String applicationType) {
            this.user = user;
            this.consumerToken = consumerToken;
            this.applicationType = applicationType;
        }

        @Override
        public String toString() {
            return user + ":" + consumerToken + ":" + applicationType;
        }
    }

    /** A registered device and one event type it sends. */
    public static final class Device {
        public final String senderId;
        public final String secret;
        public final String eventType;

        Device(String senderId, String secret, String eventType) {
            this.senderId = senderId;
            this.secret = secret;
            this.eventType = eventType;
        }

        @Override
        public String toString() {
            return senderId + ":" + eventType;
        }
    }

    /** A user's subscription to a device's events of one type. */
    public static final class Subscription {
        public final String user;
        public final String senderId;
        public final String eventType;

        Subscription(String user, String senderId, String eventType) {
            this.user = user;
            this.senderId = senderId;
            this.eventType = eventType;
        }

        @Override
        public String toString() {
            return user + ":" + senderId + ":" + eventType;
        }
    }

    private final Gson gson = new Gson();
    private final Map<String, ApplicationInstance> applicationInstances = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<Device> devices = new CopyOnWriteArrayList<>();
    private final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();
    private final List<String> requestLog = new CopyOnWriteArrayList<>();
    private HttpServer server;

    /** Listens on 127.0.0.1 at the port (0: any free port). */
    public synchronized NotificationServerStandIn start(int port) throws IOException {
        if (server != null) {
            throw new IllegalStateException("A stand-in starts once; make a new one");
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), port), 0);
        server.createContext(API, this::handle);
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** What the app takes as its ACC WS host: http://127.0.0.1:port, no trailing slash. */
    public String getBaseUrl() {
        return "http://" + HOST + ":" + getPort();
    }

    /** The URL devices send their events to. */
    public String getNsUrl() {
        return getBaseUrl() + "/events";
    }

    /** The registered app instances, by push token, oldest first. */
    public List<ApplicationInstance> applicationInstances() {
        synchronized (applicationInstances) {
            return new ArrayList<>(applicationInstances.values());
        }
    }

    public List<Device> devices() {
        return Collections.unmodifiableList(devices);
    }

    public List<Subscription> subscriptions() {
        return Collections.unmodifiableList(subscriptions);
    }

    /** Every request, "METHOD path", oldest first. */
    public List<String> requestLog() {
        return Collections.unmodifiableList(requestLog);
    }

    /** The nsKeyHash a device configured with this salt holds, hex. */
    public static String nsKeyHash(String salt) {
        return hex(hmacSha1(unhex(NS_KEY), salt.getBytes(StandardCharsets.UTF_8)));
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    @Override
    public void close() {
        stop();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (HttpExchange ex = exchange) {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath().substring(API.length());
            requestLog.add(method + " " + ex.getRequestURI().getPath());
            String user = user(ex.getRequestHeaders().getFirst("Authorization"));
            byte[] body = readAll(ex.getRequestBody());
            if ("GET".equals(method) && "Session/GetSalt".equals(path)) {
                json(ex, 200, "{\"Salt\":\"" + SALT + "\"}");
            } else if ("GET".equals(method) && "Notifications/url".equals(path)) {
                json(ex, 200, "{\"NSUrl\":\"" + getNsUrl() + "\"}");
            } else if (!path.startsWith("Notifications/")) {
                empty(ex, 404);
            } else if (user == null) {
                empty(ex, 401);
            } else {
                empty(ex, register(method, path, user, body));
            }
        } catch (RuntimeException e) {
            // An unreadable request has already been answered or the peer went away.
        }
    }

    private int register(String method, String path, String user, byte[] body) {
        JsonObject json;
        try {
            json = body.length == 0 ? new JsonObject() : gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
        } catch (JsonParseException e) {
            return 400;
        }
        if ("PUT".equals(method) && "Notifications/application-instances".equals(path)) {
            String token = string(json, "ConsumerToken");
            String type = string(json, "ApplicationType");
            if (token == null || type == null) {
                return 400;
            }
            applicationInstances.put(token, new ApplicationInstance(user, token, type));
            return 204;
        }
        if ("PUT".equals(method) && "Notifications/devices".equals(path)) {
            String senderId = string(json, "SenderId");
            String secret = string(json, "Secret");
            String eventType = string(json, "EventType");
            String signature = string(json, "DeviceSignature");
            if (senderId == null || secret == null || eventType == null
                    || !Objects.equals(signature, signature(senderId, secret, eventType))) {
                return 400;
            }
            devices.removeIf(d -> d.senderId.equals(senderId) && d.eventType.equals(eventType));
            devices.add(new Device(senderId, secret, eventType));
            return 204;
        }
        if ("PUT".equals(method) && "Notifications/subscriptions".equals(path)) {
            String senderId = string(json, "SenderId");
            String eventType = string(json, "EventType");
            if (senderId == null || eventType == null) {
                return 400;
            }
            subscriptions.removeIf(s -> s.user.equals(user) && s.senderId.equals(senderId) && s.eventType.equals(eventType));
            subscriptions.add(new Subscription(user, senderId, eventType));
            return 204;
        }
        if ("DELETE".equals(method) && path.startsWith("Notifications/subscriptions/")) {
            String[] parts = path.substring("Notifications/subscriptions/".length()).split("/");
            if (parts.length > 2) {
                return 404;
            }
            subscriptions.removeIf(s -> s.user.equals(user) && s.senderId.equals(parts[0])
                    && (parts.length == 1 || s.eventType.equals(parts[1])));
            return 204;
        }
        return 404;
    }

    /** The signature a device registration must carry. */
    static String signature(String senderId, String secret, String eventType) {
        byte[] saltedKey = hmacSha1(unhex(NS_KEY), SALT.getBytes(StandardCharsets.UTF_8));
        String data = "SenderId=" + senderId + "&Secret=" + secret + "&EventType=" + eventType;
        return Base64.getEncoder().encodeToString(hmacSha1(saltedKey, data.getBytes(StandardCharsets.UTF_8)));
    }

    private static String user(String authorization) {
        if (authorization == null || !authorization.startsWith("OAuth ")) {
            return null;
        }
        Matcher matcher = OAUTH_TOKEN.matcher(authorization);
        return matcher.find() && !matcher.group(1).isEmpty() ? matcher.group(1) : null;
    }

    private static String string(JsonObject json, String name) {
        return json.has(name) && json.get(name).isJsonPrimitive() ? json.get(name).getAsString() : null;
    }

    private static void json(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void empty(HttpExchange exchange, int status) throws IOException {
        exchange.sendResponseHeaders(status, -1);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static byte[] hmacSha1(byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            return mac.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] unhex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }
}
