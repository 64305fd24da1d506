/*
 * Stand-in for a network camera / door station / recorder (a VAPIX device), written for this
 * project's tests and runs. Not the device maker's firmware.
 */
package com.dortedex.stubs.device;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The remote access ACAP ("RemoteAccess") while it runs on the device: its one-time setup service,
 * HTTPS on 127.0.0.1:{@value #SETUP_PORT}, {@code POST /local/RemoteAccess/setup.cgi} with a form
 * {@code action=hello | salt (salt) | accws (accws, oauth) | sign (password, salt) | oauth (token,
 * secret) | close}, each answered "OK" (sign: "OK" and the Base64 SHA512withRSA signature of
 * password + salt with the device's key on the next line). The device's key and self-signed
 * certificate are made with keytool when the ACAP first starts.
 * <p>
 * {@code RemoteAccess.OneTimeSetup} is "-1" until the service listens, "0" while it waits for its
 * setup, "1" once set up (an OAuth token given and the setup closed; the service then stops). Only
 * one device can listen on the port at a time: another device's ACAP waits for it.
 */
public final class RemoteAccessAcap {
    public static final String NAME = "RemoteAccess";
    public static final int SETUP_PORT = 4443;
    private static final String PARAM = NAME + ".OneTimeSetup";
    private static final String PASSWORD = "changeit";

    private final DeviceStandIn device;
    private final List<String> actions = new ArrayList<>();
    private volatile boolean running;
    private ServerSocket server;
    private SSLContext tls;
    private PrivateKey key;
    private X509Certificate certificate;
    private String salt;
    private String accWsHost;
    private String oauthToken;

    RemoteAccessAcap(DeviceStandIn device) {
        this.device = device;
    }

    public synchronized String salt() {
        return salt;
    }

    public synchronized String accWsHost() {
        return accWsHost;
    }

    public synchronized String oauthToken() {
        return oauthToken;
    }

    /** The setup actions asked for, in order. */
    public synchronized List<String> actions() {
        return new ArrayList<>(actions);
    }

    /** SHA-256 of the device certificate, 64 lower-case hex digits; null before the first start. */
    public synchronized String certificateFingerprint() throws Exception {
        if (certificate == null) {
            return null;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded())) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        device.params().set(PARAM, "-1");
        Thread thread = new Thread(this::listen, "remote-access-acap");
        thread.setDaemon(true);
        thread.start();
    }

    synchronized void stop() {
        running = false;
        closeServer();
    }

    private void listen() {
        try {
            ServerSocket listening = bind();
            if (listening == null) {
                return;
            }
            device.params().set(PARAM, "0");
            while (running && !listening.isClosed()) {
                try (Socket socket = listening.accept()) {
                    serve(socket);
                } catch (IOException e) {
                    // The peer went away, or the service was closed.
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Waits for the port (another device's ACAP may hold it); null when stopped first. */
    private ServerSocket bind() throws Exception {
        SSLContext context = context();
        while (running) {
            ServerSocket socket = context.getServerSocketFactory().createServerSocket();
            socket.setReuseAddress(true);
            try {
                socket.bind(new InetSocketAddress(InetAddress.getByName(DeviceStandIn.HOST), SETUP_PORT));
                synchronized (this) {
                    if (running) {
                        server = socket;
                        return socket;
                    }
                }
            } catch (IOException e) {
                Thread.sleep(200);
            }
            socket.close();
        }
        return null;
    }

    private void serve(Socket socket) throws Exception {
        InputStream in = new BufferedInputStream(socket.getInputStream());
        OutputStream out = new BufferedOutputStream(socket.getOutputStream());
        HttpRequest request = HttpRequest.readHead(in);
        if (request == null) {
            return;
        }
        request.readBody(in);
        if (!request.path.equals("/local/RemoteAccess/setup.cgi")) {
            HttpResponse.notFound(request.path).write(out, request.version);
            return;
        }
        String action = request.param("action");
        String answer = "OK";
        boolean done = false;
        synchronized (this) {
            actions.add(action);
            if ("salt".equals(action)) {
                salt = request.param("salt");
            } else if ("accws".equals(action)) {
                accWsHost = request.param("accws");
            } else if ("sign".equals(action)) {
                Signature signature = Signature.getInstance("SHA512withRSA");
                signature.initSign(key);
                signature.update((request.param("password") + request.param("salt")).getBytes(StandardCharsets.UTF_8));
                answer = "OK\n" + Base64.getEncoder().encodeToString(signature.sign());
            } else if ("oauth".equals(action)) {
                oauthToken = request.param("token");
            } else if ("close".equals(action)) {
                done = oauthToken != null;
            } else if (!"hello".equals(action)) {
                answer = "Error: unknown action " + action;
            }
        }
        HttpResponse.ok(answer + "\n").write(out, request.version);
        if (done) {
            device.params().set(PARAM, "1");
            stop();
        }
    }

    private synchronized void closeServer() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException e) {
                // Closing anyway.
            }
            server = null;
        }
    }

    /** The device's key and certificate (made once), as a server context. */
    private synchronized SSLContext context() throws Exception {
        if (tls == null) {
            File file = File.createTempFile("remote-access-", ".p12");
            try {
                file.delete();
                Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                        "-genkeypair", "-alias", "device", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                        "-dname", "CN=" + device.getSerial(), "-storetype", "PKCS12", "-keystore", file.getPath(),
                        "-storepass", PASSWORD, "-keypass", PASSWORD).redirectErrorStream(true).start();
                keytool.getInputStream().readAllBytes();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
                KeyStore store = KeyStore.getInstance("PKCS12");
                try (InputStream in = Files.newInputStream(file.toPath())) {
                    store.load(in, PASSWORD.toCharArray());
                }
                key = (PrivateKey) store.getKey("device", PASSWORD.toCharArray());
                certificate = (X509Certificate) store.getCertificate("device");
                KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keys.init(store, PASSWORD.toCharArray());
                tls = SSLContext.getInstance("TLS");
                tls.init(keys.getKeyManagers(), null, null);
            } finally {
                file.delete();
            }
        }
        return tls;
    }
}
