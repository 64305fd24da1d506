/*
 * Stand-in for the cloud (sign-in, site repository, site service, site resources, remote access
 * blob), an outside service, written for this project's tests and runs.
 */
package com.dortedex.stubs.cloud;

import com.dortedex.stubs.notification.NotificationServerStandIn;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javax.net.ServerSocketFactory;

/**
 * The cloud on 127.0.0.1 over HTTPS (port 443 by default, as the app's URLs name none), one
 * server for all its host names ({@link #HOSTS}; a hosts file points them here). What it serves:
 * <ul>
 * <li>{@code GET /1.0/Session/GetSiteResources}: the cloud service and OAuth URLs;</li>
 * <li>{@code /oauth/v1.0/request_token}, {@code authorize} (the sign-in page), {@code login.php}
 * (its form; any user and password), {@code access_token}: see {@link CloudOAuth};</li>
 * <li>{@code GET /oauth1-ext/device-repository/v1/sites} and {@code sites/{id}}: the site
 * repository (JSON), signed with an access token (else 401; unknown site 404; bad id 400);</li>
 * <li>{@code POST /ws/acc/server_site.php}: the SOAP site service, see {@link CloudSoap};</li>
 * <li>{@code /1.0/Blob}, {@code Certificate}, {@code Users}, {@code Session/GetSalt},
 * {@code Session/Login}: remote access, see {@link CloudRemoteAccess}.</li>
 * <li>given a notification server ({@link #notifications}), {@code /1.0/Session/GetSalt} and
 * {@code /1.0/Notifications/...} are passed on to it.</li>
 * </ul>
 * While it runs it also accepts connections on 127.0.0.1:80, where the setup wizard's Internet
 * probe (InternetAccessVerifier) connects to www.google.com, and closes them at once.
 * One account holds the sites ({@link #sites()}); every user who signs in gets it.
 */
public class CloudStandIn {
    public static final String ACCWS_URL = "https://accws.sitesync.example";
    public static final String OAUTH_URL = "https://oauth.sitesync.example";
    /** The host names the app uses, all served here. */
    public static final String[] HOSTS = {
            "accws.sitesync.example", "accws2.sitesync.example", "oauth.sitesync.example",
            "gateway.api.sitesync.example", "service.example"
    };
    static final String REST_PATH = "/oauth1-ext/device-repository/v1/";

    private final CloudSites sites = new CloudSites();
    private final CloudOAuth oauth = new CloudOAuth();
    private final CloudSoap soap = new CloudSoap(sites);
    private final CloudRemoteAccess remoteAccess = new CloudRemoteAccess(oauth);
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final List<String> requestLog = new CopyOnWriteArrayList<>();
    private volatile boolean quiet = true;
    private volatile NotificationServerStandIn notifications;
    private ServerSocket server;
    private ServerSocket internetProbe;
    private ExecutorService executor;

    public CloudSites sites() {
        return sites;
    }

    /** An access token for the user, as signing in gives: {token, secret}. */
    public String[] grantAccessToken(String user) {
        return oauth.grantAccessToken(user);
    }

    public void revokeAccessTokens() {
        oauth.revokeAccessTokens();
    }

    public void blob(String newBlob) {
        remoteAccess.blob(newBlob);
    }

    /** The account's remote access blob, as last set or saved. */
    public String blob() {
        return remoteAccess.blob();
    }

    /** The devices' own users made for remote access: name to {password, camera MAC}. */
    public Map<String, String[]> deviceUsers() {
        return remoteAccess.users();
    }

    /** "METHOD path status" of each request answered. */
    public List<String> requestLog() {
        return Collections.unmodifiableList(new ArrayList<>(requestLog));
    }

    /**
     * Serves the cloud service's salt and notifications ({@code /1.0/Session/GetSalt},
     * {@code /1.0/Notifications/...}) through this notification server, as the one cloud service does.
     */
    public CloudStandIn notifications(NotificationServerStandIn server) {
        notifications = server;
        return this;
    }

    public CloudStandIn quiet(boolean newQuiet) {
        quiet = newQuiet;
        return this;
    }

    public CloudStandIn start() throws IOException {
        return start(443);
    }

    public synchronized CloudStandIn start(int port) throws IOException {
        try {
            server = bind(CloudCertificate.serverContext().getServerSocketFactory(), port);
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException("No TLS for the cloud stand-in", e);
        }
        internetProbe = bind(ServerSocketFactory.getDefault(), 80);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "cloud-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        accept(server, this::serve);
        accept(internetProbe, CloudStandIn::hangUp);
        return this;
    }

    private static ServerSocket bind(ServerSocketFactory factory, int port) throws IOException {
        // Another stand-in on this machine (a test run in another checkout) may hold the port
        // for a while: wait for it, a minute at most.
        long giveUp = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                return factory.createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > giveUp) {
                    throw e;
                }
                sleep(200);
            }
        }
    }

    private void accept(ServerSocket listening, Consumer<Socket> handler) {
        executor.execute(() -> {
            while (!listening.isClosed()) {
                try {
                    Socket socket = listening.accept();
                    executor.execute(() -> handler.accept(socket));
                } catch (IOException | java.util.concurrent.RejectedExecutionException e) {
                    if (!listening.isClosed()) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private static void hangUp(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // the probe only needed the connection
        }
    }

    private static void sleep(long millis) throws IOException {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while waiting for the port", e);
        }
    }

    private void serve(Socket socket) {
        try (Socket connection = socket) {
            connection.setSoTimeout(30000);
            CloudHttp.Exchange exchange = new CloudHttp.Exchange(new BufferedInputStream(connection.getInputStream()),
                    new BufferedOutputStream(connection.getOutputStream()));
            try {
                route(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                if (exchange.status == 0) {
                    exchange.send(500, "text/plain", String.valueOf(e));
                }
            } finally {
                String line = exchange.method + " " + exchange.path + " " + exchange.status;
                requestLog.add(line);
                if (!quiet) {
                    System.out.println(line);
                }
            }
        } catch (IOException e) {
            if (!quiet) {
                System.out.println("Connection dropped: " + e);
            }
        }
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public synchronized void stop() {
        if (server != null) {
            try {
                server.close();
                internetProbe.close();
            } catch (IOException ignored) {
                // closing anyway
            }
            executor.shutdownNow();
            server = null;
        }
    }

    private void route(CloudHttp.Exchange exchange) throws Exception {
        String path = exchange.path;
        if (path.equals("/1.0/Session/GetSiteResources")) {
            Map<String, String> resources = new LinkedHashMap<>();
            resources.put("Accws", ACCWS_URL);
            resources.put("Oauth", OAUTH_URL);
            exchange.send(200, "application/json", gson.toJson(resources));
        } else if (path.startsWith(CloudOAuth.PATH)) {
            oauth.handle(exchange);
        } else if (path.equals(CloudSoap.PATH)) {
            soap.handle(exchange, oauth.userOf(exchange));
        } else if (path.startsWith(REST_PATH)) {
            rest(exchange, path.substring(REST_PATH.length()));
        } else if (notifications != null && (path.equals("/1.0/Session/GetSalt") || path.startsWith("/1.0/Notifications/"))) {
            forward(exchange, notifications.getBaseUrl());
        } else if (!remoteAccess.handle(exchange)) {
            exchange.send(404, "text/plain", "Not found");
        }
    }

    /** Passes the request on to the server at the base URL, and its answer back. */
    private static void forward(CloudHttp.Exchange exchange, String baseUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + exchange.rawPath).openConnection();
        connection.setRequestMethod(exchange.method);
        if (exchange.header("Authorization") != null) {
            connection.setRequestProperty("Authorization", exchange.header("Authorization"));
        }
        if (exchange.body.length > 0) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(exchange.body);
        }
        int status = connection.getResponseCode();
        InputStream answer = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        exchange.send(status, "application/json", answer == null ? "" : new String(answer.readAllBytes(), StandardCharsets.UTF_8));
    }

    private void rest(CloudHttp.Exchange exchange, String resource) throws IOException {
        if (!"GET".equals(exchange.method)) {
            exchange.send(405, "application/json", "{\"message\":\"GET only\"}");
        } else if (oauth.userOf(exchange) == null) {
            exchange.send(401, "application/json", "{\"message\":\"Not signed in\"}");
        } else if (resource.equals("sites")) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (CloudSites.Site site : sites.all()) {
                list.add(siteInfo(site));
            }
            exchange.send(200, "application/json", gson.toJson(Collections.singletonMap("siteList", list)));
        } else if (resource.startsWith("sites/")) {
            CloudSites.Site site;
            try {
                site = sites.get(Long.parseLong(resource.substring("sites/".length())));
            } catch (NumberFormatException e) {
                exchange.send(400, "application/json", "{\"message\":\"Bad site id\"}");
                return;
            }
            if (site == null) {
                exchange.send(404, "application/json", "{\"message\":\"No such site\"}");
            } else {
                exchange.send(200, "application/json", gson.toJson(siteDetail(site)));
            }
        } else {
            exchange.send(404, "application/json", "{\"message\":\"Not found\"}");
        }
    }

    private static Map<String, Object> siteInfo(CloudSites.Site site) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", site.id);
        info.put("name", site.name);
        info.put("version", site.version);
        return info;
    }

    private Map<String, Object> siteDetail(CloudSites.Site site) {
        synchronized (sites) {
            Map<String, Object> detail = siteInfo(site);
            List<Map<String, Object>> sources = new ArrayList<>();
            for (CloudSites.Camera camera : site.cameras) {
                Map<String, Object> source = new LinkedHashMap<>();
                source.put("cameraSerialNumber", camera.serialNumber);
                source.put("videoSourceIndex", camera.videoSource);
                source.put("name", camera.name);
                source.put("videoSourceAddress", camera.manualAddress);
                source.put("httpPort", camera.manualPort);
                source.put("httpsPort", camera.httpsPort);
                List<Map<String, Object>> links = new ArrayList<>();
                for (CloudSites.DeviceLink link : camera.deviceLinks) {
                    Map<String, Object> json = new LinkedHashMap<>();
                    json.put("videoSourceSerialNumber", camera.serialNumber);
                    json.put("videoSourceIndex", camera.videoSource);
                    json.put("nonCameraDeviceSerialNumber", link.nonCameraDeviceSerialNumber);
                    json.put("type", link.type);
                    json.put("info", link.info);
                    links.add(json);
                }
                source.put("deviceLinkList", links);
                sources.add(source);
            }
            detail.put("videoSourceList", sources);
            List<Map<String, Object>> certificates = new ArrayList<>();
            for (Map.Entry<String, String> certificate : site.certificates.entrySet()) {
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("serialNumber", certificate.getKey());
                json.put("publicKey", certificate.getValue());
                certificates.add(json);
            }
            detail.put("certificateList", certificates);
            List<Map<String, Object>> devices = new ArrayList<>();
            for (CloudSites.NonCameraDevice device : site.nonCameraDevices) {
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("serialNumber", device.serialNumber);
                json.put("name", device.name);
                json.put("type", device.type);
                json.put("productAddress", device.productAddress);
                json.put("httpPort", device.httpPort);
                json.put("httpsPort", device.httpsPort);
                devices.add(json);
            }
            detail.put("nonCameraDeviceList", devices);
            return detail;
        }
    }
}
