/*
 * Stand-in for the cloud's remote access service (ACC WS), an outside service, written for this
 * project's tests and runs.
 */
package com.dortedex.stubs.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The remote access part of the cloud service, under {@code /1.0/}:
 * <ul>
 * <li>{@code GET Session/GetSalt}: {"Salt": ..};</li>
 * <li>{@code GET Certificate} (signed): the app's certificate and key, {"Certificate": Base64
 * PKCS#12, "Password": ..}, the same for every request (made once with keytool, {@code app.p12}
 * beside the TLS stores);</li>
 * <li>{@code GET Blob} (signed): the blob, with its date in {@code X-Blob-Date} once it has one;
 * {@code PUT Blob} (signed): saves it when {@code X-Blob-Date} names the date of the blob held
 * (none before the first save), else 409; answers {"BlobDate": ms};</li>
 * <li>{@code POST Users} (signed) {Salt, Password, CameraMac, DeviceSignature, AppCertificate,
 * AppSignature}: a device's own user; the app certificate must be the one given out and
 * AppSignature its SHA512withRSA signature (Base64) of
 * "Salt=..&amp;Password=..&amp;CameraMac=..&amp;DeviceSignature=..", else 403; answers {"Username": ..};</li>
 * <li>{@code POST Session/Login} {Username, Password}: a device user's access token, {"Token",
 * "Secret"}, else 401.</li>
 * </ul>
 */
final class CloudRemoteAccess {
    static final String SALT = "c2FsdC1vZi10aGUtY2xvdWQ";
    private static final String APP_PASSWORD = "changeit";

    private final CloudOAuth oauth;
    private final Gson gson = new Gson();
    /** Device user name to {password, camera MAC}. */
    private final Map<String, String[]> users = Collections.synchronizedMap(new LinkedHashMap<>());
    private String blob = "";
    private Long blobDate;

    CloudRemoteAccess(CloudOAuth oauth) {
        this.oauth = oauth;
    }

    synchronized void blob(String newBlob) {
        blob = newBlob;
        blobDate = newBlob.isEmpty() ? null : System.currentTimeMillis();
    }

    synchronized String blob() {
        return blob;
    }

    Map<String, String[]> users() {
        return users;
    }

    /** False when the path is none of this service's. */
    boolean handle(CloudHttp.Exchange exchange) throws Exception {
        String path = exchange.path;
        String method = exchange.method;
        if (path.equals("/1.0/Session/GetSalt") && "GET".equals(method)) {
            exchange.send(200, "application/json", "{\"Salt\":\"" + SALT + "\"}");
        } else if (path.equals("/1.0/Session/Login") && "POST".equals(method)) {
            login(exchange);
        } else if (!path.equals("/1.0/Blob") && !path.equals("/1.0/Certificate") && !path.equals("/1.0/Users")) {
            return false;
        } else if (oauth.userOf(exchange) == null) {
            exchange.send(401, "text/plain", "Not signed in");
        } else if (path.equals("/1.0/Blob") && "GET".equals(method)) {
            synchronized (this) {
                exchange.send(200, "text/plain; charset=utf-8", blob,
                        blobDate == null ? "" : "X-Blob-Date: " + blobDate + "\r\n");
            }
        } else if (path.equals("/1.0/Blob") && "PUT".equals(method)) {
            saveBlob(exchange);
        } else if (path.equals("/1.0/Certificate") && "GET".equals(method)) {
            Map<String, String> answer = new LinkedHashMap<>();
            answer.put("Certificate", Base64.getEncoder().encodeToString(Files.readAllBytes(appKeyStore().toPath())));
            answer.put("Password", APP_PASSWORD);
            exchange.send(200, "application/json", gson.toJson(answer));
        } else if (path.equals("/1.0/Users") && "POST".equals(method)) {
            addUser(exchange);
        } else {
            exchange.send(405, "text/plain", "Method not allowed");
        }
        return true;
    }

    private synchronized void saveBlob(CloudHttp.Exchange exchange) throws IOException {
        String date = exchange.header("X-Blob-Date");
        if (blobDate == null ? date != null : !String.valueOf(blobDate).equals(date)) {
            exchange.send(409, "text/plain", "The blob is of another date");
            return;
        }
        blob = new String(exchange.body, StandardCharsets.UTF_8);
        blobDate = Math.max(System.currentTimeMillis(), blobDate == null ? 0 : blobDate + 1);
        exchange.send(200, "application/json", "{\"BlobDate\":" + blobDate + "}");
    }

    private void addUser(CloudHttp.Exchange exchange) throws Exception {
        JsonObject user = gson.fromJson(new String(exchange.body, StandardCharsets.UTF_8), JsonObject.class);
        String salt = text(user, "Salt");
        String password = text(user, "Password");
        String mac = text(user, "CameraMac");
        String deviceSignature = text(user, "DeviceSignature");
        if (salt.isEmpty() || password.isEmpty() || mac.isEmpty() || deviceSignature.isEmpty()) {
            exchange.send(400, "text/plain", "Salt, Password, CameraMac and DeviceSignature are needed");
            return;
        }
        Certificate certificate = appCertificate();
        if (!Base64.getEncoder().encodeToString(certificate.getEncoded()).equals(text(user, "AppCertificate"))) {
            exchange.send(403, "text/plain", "Not a certificate of this cloud");
            return;
        }
        Signature signature = Signature.getInstance("SHA512withRSA");
        signature.initVerify(certificate.getPublicKey());
        signature.update(("Salt=" + salt + "&Password=" + password + "&CameraMac=" + mac + "&DeviceSignature="
                + deviceSignature).getBytes(StandardCharsets.UTF_8));
        boolean valid;
        try {
            valid = signature.verify(Base64.getDecoder().decode(text(user, "AppSignature")));
        } catch (IllegalArgumentException | java.security.SignatureException e) {
            valid = false;
        }
        if (!valid) {
            exchange.send(403, "text/plain", "Bad app signature");
            return;
        }
        String name = "u3a-" + mac.toLowerCase() + "-" + (users.size() + 1);
        users.put(name, new String[]{password, mac});
        exchange.send(200, "application/json", "{\"Username\":\"" + name + "\"}");
    }

    private void login(CloudHttp.Exchange exchange) throws IOException {
        JsonObject login = gson.fromJson(new String(exchange.body, StandardCharsets.UTF_8), JsonObject.class);
        String[] user = users.get(text(login, "Username"));
        if (user == null || !user[0].equals(text(login, "Password"))) {
            exchange.send(401, "text/plain", "Wrong user name or password");
            return;
        }
        String[] token = oauth.grantAccessToken(text(login, "Username"));
        exchange.send(200, "application/json", "{\"Token\":\"" + token[0] + "\",\"Secret\":\"" + token[1] + "\"}");
    }

    private static String text(JsonObject json, String name) {
        return json == null || !json.has(name) || json.get(name).isJsonNull() ? "" : json.get(name).getAsString();
    }

    private static Certificate appCertificate() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(appKeyStore().toPath())) {
            keyStore.load(in, APP_PASSWORD.toCharArray());
        }
        return keyStore.getCertificate("app");
    }

    private static synchronized File appKeyStore() throws IOException {
        File file = new File(CloudCertificate.directory(), "app.p12");
        if (!file.isFile()) {
            CloudCertificate.ensure();
            CloudCertificate.keytool("-genkeypair", "-alias", "app", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=app.sitesync.example", "-storetype", "PKCS12",
                    "-keystore", file.getPath(), "-storepass", APP_PASSWORD, "-keypass", APP_PASSWORD);
        }
        return file;
    }
}
