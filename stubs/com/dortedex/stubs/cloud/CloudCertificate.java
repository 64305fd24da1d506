/*
 * Stand-in for the cloud service's TLS certificate (the cloud is an outside service), written
 * for this project's tests and runs.
 */
package com.dortedex.stubs.cloud;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A self-signed certificate for the cloud's host names (and 127.0.0.1), made with the JDK's
 * keytool the first time it is asked for and kept in a folder: {@code keystore.p12} (the key,
 * for the stand-in) and {@code truststore.p12} (the certificate only, for the programs that talk
 * to it: {@code -Djavax.net.ssl.trustStore=<folder>/truststore.p12
 * -Djavax.net.ssl.trustStorePassword=changeit}). The folder is {@code target/cloud-standin} under
 * the working directory unless {@code -Dcloud.standin.dir} says otherwise.
 */
public final class CloudCertificate {
    public static final String PASSWORD = "changeit";
    private static final String ALIAS = "cloud";

    private CloudCertificate() {
    }

    public static File directory() {
        return new File(System.getProperty("cloud.standin.dir", "target/cloud-standin"));
    }

    public static File trustStore() {
        return new File(directory(), "truststore.p12");
    }

    /**
     * Makes the key and trust stores unless both are there.
     */
    public static synchronized File ensure() throws IOException {
        File dir = directory();
        File keyStore = new File(dir, "keystore.p12");
        if (keyStore.isFile() && trustStore().isFile()) {
            return keyStore;
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot make " + dir);
        }
        keyStore.delete();
        trustStore().delete();
        File cert = new File(dir, "cloud.crt");
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1,dns:localhost");
        for (String host : CloudStandIn.HOSTS) {
            san.append(",dns:").append(host);
        }
        keytool("-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=sitesync.example", "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", keyStore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool("-exportcert", "-rfc", "-alias", ALIAS, "-keystore", keyStore.getPath(), "-storepass", PASSWORD,
                "-file", cert.getPath());
        keytool("-importcert", "-noprompt", "-alias", ALIAS, "-file", cert.getPath(), "-storetype", "PKCS12",
                "-keystore", trustStore().getPath(), "-storepass", PASSWORD);
        return keyStore;
    }

    /**
     * The server side: an SSL context presenting the certificate.
     */
    public static SSLContext serverContext() throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ensure())) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD.toCharArray());
        // The process's first TLS provider: under Robolectric that is Conscrypt, with which the
        // JDK's own TLS classes can't even start.
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    static void keytool(String... args) throws IOException {
        List<String> command = new ArrayList<>();
        command.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        try {
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("keytool interrupted", e);
        }
    }

    /**
     * Makes the stores (for the build, before the tests start): {@code [folder]}.
     */
    public static void main(String[] args) throws IOException {
        if (args.length > 0) {
            System.setProperty("cloud.standin.dir", args[0]);
        }
        System.out.println("Cloud trust store: " + trustStore().getAbsolutePath() + " (from " + ensure() + ")");
    }
}
