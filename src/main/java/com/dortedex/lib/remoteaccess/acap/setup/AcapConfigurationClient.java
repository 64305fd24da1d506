/*
 * Runs the device-side setup of remote access as a series of HTTPS form POSTs to one host, all
 * going through request(). establishSecureConnectionToDevice must come first. It records the host,
 * clears the fingerprint and builds an SSLContext whose SessionTrustManager records the first
 * certificate fingerprint met, during the hello handshake; every later handshake must present that
 * same fingerprint. The salt, address, signature and OAuth steps send their values form-encoded.
 * closeSecureConnectionToDevice sends a close action and drops the context, after which request()
 * refuses to run.
 */
package com.dortedex.lib.remoteaccess.acap.setup;

import android.util.Base64;

import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder;
import com.dortedex.lib.remoteaccess.turn.tls.CertificateValidator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The remote access ACAP's one-time setup, over HTTPS to its setup service on the device
 * (port {@link #SETUP_PORT}, {@code /local/RemoteAccess/setup.cgi}, form POSTs answered "OK"
 * [and a value on the next line]). The first answer's certificate is taken as the device's (its
 * fingerprint is what the app pins later); every later request must meet the same one.
 */
public class AcapConfigurationClient {
    public static final int SETUP_PORT = 4443;
    private static final String SETUP_PATH = "/local/RemoteAccess/setup.cgi";
    /**
     * Applied separately to connecting and to each read of every request.
     */
    private static final int TIMEOUT_MILLIS = 20000;

    private String host;
    /**
     * Null before establishSecureConnectionToDevice and after closeSecureConnectionToDevice;
     * request() takes a non-null value as the sign that a session is open.
     */
    private SSLContext sslContext;
    /**
     * Written by the trust manager during a TLS handshake and read by getDeviceFingerprint from
     * another thread, hence volatile; null until the current session's first handshake.
     */
    private volatile String fingerprint;

    public void establishSecureConnectionToDevice(String host) throws AcapConfigurationException {
        this.host = host;
        // Cleared so that the new trust manager takes the first certificate of this session
        // instead of comparing with an earlier device's.
        fingerprint = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            // No key managers and the default random source; the only trust decision is
            // SessionTrustManager's fingerprint check.
            sslContext.init(null, new TrustManager[]{new SessionTrustManager()}, null);
        } catch (GeneralSecurityException e) {
            throw new AcapConfigurationException("No TLS", e);
        }
        // This first request's TLS handshake is what sets the fingerprint, through
        // SessionTrustManager.
        request("action=hello");
    }

    public void sendSaltToAcap(String salt) throws AcapConfigurationException {
        request("action=salt&salt=" + encode(salt));
    }

    public void sendAccWsAddressesToAcap() throws AcapConfigurationException {
        // Sends the holder's hosts as they are at call time; getOauthHostAndUrl with an empty path
        // gives the OAuth host alone.
        request("action=accws&accws=" + encode(SiteResourcesUrlHolder.getAccwsHost())
                + "&oauth=" + encode(SiteResourcesUrlHolder.getOauthHostAndUrl("")));
    }

    /**
     * The device's signature of the password and salt (made with its own key).
     */
    public byte[] getDeviceSignature(String password, String salt) throws AcapConfigurationException {
        // request() returns the text after the OK line, here the Base64 signature, already
        // trimmed.
        String signature = request("action=sign&password=" + encode(password) + "&salt=" + encode(salt));
        try {
            // DEFAULT accepts line breaks in the device's Base64; unreadable input throws
            // IllegalArgumentException, which is turned into a setup exception.
            return Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new AcapConfigurationException("Unreadable device signature", e);
        }
    }

    public void sendOAuthToAcap(String token, String secret) throws AcapConfigurationException {
        request("action=oauth&token=" + encode(token) + "&secret=" + encode(secret));
    }

    /**
     * The fingerprint (CertificateValidator form) of the certificate the device's setup service
     * presented.
     */
    public String getDeviceFingerprint() throws AcapConfigurationException {
        // Still null if a session was started but its hello failed before a handshake completed.
        if (fingerprint == null) {
            throw new AcapConfigurationException("No secure connection to the device");
        }
        return fingerprint;
    }

    public void closeSecureConnectionToDevice() throws AcapConfigurationException {
        // Closing twice, or without an open session, does nothing.
        if (sslContext == null) {
            return;
        }
        try {
            request("action=close");
        } finally {
            // In finally so the session counts as closed even when the close request fails; the
            // recorded fingerprint stays readable.
            sslContext = null;
        }
    }

    /**
     * POSTs the form; gives what follows the "OK" line ("" when nothing does).
     */
    private String request(String form) throws AcapConfigurationException {
        // Refuses both before establishSecureConnectionToDevice and after
        // closeSecureConnectionToDevice.
        if (sslContext == null) {
            throw new AcapConfigurationException("No secure connection to the device");
        }
        HttpsURLConnection connection = null;
        try {
            // A new connection for each request; any handshake it does is checked by
            // SessionTrustManager against the recorded fingerprint.
            connection = (HttpsURLConnection) new URL("https", host, SETUP_PORT, SETUP_PATH).openConnection();
            connection.setSSLSocketFactory(sslContext.getSocketFactory());
            // The device is known by its certificate (pinned below), not by a name in it.
            connection.setHostnameVerifier((name, session) -> true);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            // With POST, setDoOutput(true) sends the form as the request body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Non-2xx bodies come from the error stream, which may be null; read() then gives "".
            String answer = read(code / 100 == 2 ? connection.getInputStream() : connection.getErrorStream());
            // For example, 200 with "OK\nabc" passes and so does 204 with "OK", while 200 with
            // "ERROR", or 500 with any body, throws with the trimmed answer in the message.
            if (code / 100 != 2 || !answer.startsWith("OK")) {
                throw new AcapConfigurationException("Setup answered " + code + ": " + answer.trim());
            }
            int newline = answer.indexOf('\n');
            // "OK\n AQID \n" gives "AQID"; a bare "OK" gives "".
            return newline < 0 ? "" : answer.substring(newline + 1).trim();
        } catch (IOException e) {
            // Covers connect and read timeouts, and also certificates rejected by
            // SessionTrustManager, which surface as SSL exceptions.
            throw new AcapConfigurationException("No contact with the device's setup service: " + e.getMessage(), e);
        } finally {
            if (connection != null) {
                // Done in finally, whether the answer was OK or not.
                connection.disconnect();
            }
        }
    }

    private static String encode(String value) {
        try {
            // Null becomes an empty value; URLEncoder writes spaces as '+', as form bodies expect.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream can return null when there is no body.
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Takes the first certificate met and afterwards only that one.
     */
    private class SessionTrustManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // The context only makes client sockets here, so client chains are refused outright.
            throw new CertificateException("Client certificates are not checked here");
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (chain == null || chain.length == 0) {
                throw new CertificateException("No certificate");
            }
            String presented;
            try {
                // Only the leaf certificate, chain[0], is fingerprinted.
                presented = CertificateValidator.getFingerprint(chain[0]);
            } catch (GeneralSecurityException e) {
                throw new CertificateException(e);
            }
            // Locks this trust manager, one per session, so two concurrent handshakes cannot both
            // record a first fingerprint.
            synchronized (this) {
                if (fingerprint == null) {
                    fingerprint = presented;
                } else if (!fingerprint.equals(presented)) {
                    // Reaches request() as an IOException and is reported as no contact with the
                    // device.
                    throw new CertificateException("The device's certificate changed during setup");
                }
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // No issuers are advertised.
            return new X509Certificate[0];
        }
    }
}
