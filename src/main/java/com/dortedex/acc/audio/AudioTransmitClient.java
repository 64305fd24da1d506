/*
 * Pushes audio from an InputStream to a device's transmit.cgi over HTTP. A background task first
 * sends an empty POST to learn whether and how the device wants authentication, then opens a
 * second POST in fixed-length streaming mode and copies the stream into it. stopTransmission,
 * called from another thread, sets the volatile stopped flag and disconnects the published
 * connection. That disconnect breaks the blocked write, and after it the stream is drained to its
 * end and the failure is not reported.
 */
package com.dortedex.acc.audio;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.HttpStatusVapixException;
import com.dortedex.lib.vapix3.InvalidCredentialsVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.VapixHttpClient;
import com.dortedex.lib.vapix3.configuration.VapixConnectionConfiguration;
import com.dortedex.lib.vapix3.configuration.VapixGlobalConfig;
import com.dortedex.lib.vapix3.configuration.VapixUrlConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Streams audio to a device's speaker: the stream's bytes (8-bit mu-law at 16 kHz) are POSTed to
 * transmit.cgi as they come, in one request of a length never reached, until transmission stops.
 * A first empty request gets the device's authentication challenge.
 */
class AudioTransmitClient {
    static final String PATH = "/axis-cgi/audio/transmit.cgi";
    static final String CONTENT_TYPE = "audio/axis-mulaw-128";

    /**
     * Used as the declared Content-Length, so the body can be streamed without being buffered and
     * the request never completes on its own.
     */
    private static final long STREAM_LENGTH = 9999999L;
    /**
     * Used as both the connect and the read timeout, in milliseconds, which is 15 seconds each.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * Published only while streaming so that stopTransmission, on another thread, can disconnect
     * it.
     */
    private volatile HttpURLConnection connection;
    private volatile boolean stopped;

    /**
     * Returns at once; a failure while not stopped reaches the listener. After a stop the stream
     * is read to its end, so its writer is never left blocked.
     */
    void transmitAudioAsync(final VapixDevice device, final InputStream audio, final ErrorListener listener) {
        // Reset on each start, so a stop from an earlier session does not block this one.
        stopped = false;
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                transmit(device, audio);
                return null;
            }
        }).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                // Failures after a stop are expected, because the disconnect breaks the stream, so
                // they are not reported.
                if (task.isFaulted() && !stopped) {
                    AxisLog.w("Audio transmission failed: " + task.getError());
                    listener.onAudioTransmissionError();
                }
                return null;
            }
        });
    }

    void stopTransmission() {
        stopped = true;
        // The volatile field is copied once, so a null check and the disconnect act on the same
        // connection even if the field is cleared meanwhile.
        HttpURLConnection current = connection;
        if (current != null) {
            current.disconnect();
        }
    }

    private void transmit(VapixDevice device, InputStream audio) throws Exception {
        // The try-with-resources closes the audio stream on every path, including failures during
        // authentication.
        try (InputStream in = audio) {
            URL url = buildUrl(device);
            // This must run before the streaming connection is opened, because the challenge is
            // answered on a separate probe request.
            String authorization = authenticate(url, device);
            HttpURLConnection streaming = open(url, device);
            connection = streaming;
            AxisLog.d("Transmitting audio to " + device);
            byte[] buffer = new byte[1024];
            try {
                streaming.setRequestMethod("POST");
                streaming.setDoOutput(true);
                streaming.setRequestProperty("Content-Type", CONTENT_TYPE);
                if (authorization != null) {
                    streaming.setRequestProperty("Authorization", authorization);
                }
                streaming.setFixedLengthStreamingMode(STREAM_LENGTH);
                // A stop that arrives before this point leaves out as null, so the loop below only
                // drains the input.
                OutputStream out = stopped ? null : streaming.getOutputStream();
                // Reading continues until end of stream even after a stop, so a writer feeding the
                // stream is never left blocked.
                for (int read; (read = in.read(buffer)) >= 0; ) {
                    if (!stopped && out != null) {
                        out.write(buffer, 0, read);
                        out.flush();
                    }
                }
            } catch (IOException e) {
                // An IOException with no stop set is a real failure and faults the task. After a
                // stop, the rest of the input is consumed instead.
                if (!stopped) {
                    throw e;
                }
                while (in.read(buffer) >= 0) {
                    // Drained after a stop, so the writer ends by itself.
                }
            } finally {
                // The field is cleared before the disconnect, so a later stop has nothing to
                // disconnect.
                connection = null;
                streaming.disconnect();
            }
        }
    }

    /** The Authorization header the device asks for, or null when it asks for none. */
    private static String authenticate(URL url, VapixDevice device) throws IOException, HttpStatusVapixException,
            InvalidCredentialsVapixException {
        // Sending an empty body with Content-Length 0 produces the device's response without
        // sending any audio.
        HttpURLConnection probe = open(url, device);
        try {
            probe.setRequestMethod("POST");
            probe.setDoOutput(true);
            probe.setRequestProperty("Content-Type", CONTENT_TYPE);
            probe.setFixedLengthStreamingMode(0);
            probe.getOutputStream().close();
            int code = probe.getResponseCode();
            // A 401 with challenges and a username gives a header computed for POST on the URL's
            // path and query. A 401 with no challenge or no username fails as invalid credentials.
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                List<String> challenges = header(probe.getHeaderFields(), "WWW-Authenticate");
                if (challenges == null || device.getUsername() == null) {
                    throw new InvalidCredentialsVapixException("No credentials for audio on " + device);
                }
                return VapixHttpClient.authorize(challenges, device, "POST", url.getFile());
            }
            // For example, 403 or 404 throws here, while any 2xx means no authorization header is
            // needed.
            if (code < 200 || code >= 300) {
                throw new HttpStatusVapixException(code, "Audio transmission refused", url);
            }
            return null;
        } finally {
            probe.disconnect();
        }
    }

    private static URL buildUrl(VapixDevice device) throws IOException {
        // The scheme is always http here; only the global URL configuration, when set, can change
        // the URL.
        URL url = new URL("http", device.getAddress(), device.getPort(), PATH);
        VapixUrlConfiguration configuration = VapixGlobalConfig.getUrlConfiguration();
        return configuration == null ? url : configuration.configureUrl(url, device);
    }

    /** A connection set up as the VAPIX clients set theirs up. */
    private static HttpURLConnection open(URL url, VapixDevice device) throws IOException {
        // The connection is never redirected, never cached, and bounded by the same 15-second
        // timeouts as the probe.
        HttpURLConnection opened = (HttpURLConnection) url.openConnection();
        opened.setConnectTimeout(TIMEOUT_MILLIS);
        opened.setReadTimeout(TIMEOUT_MILLIS);
        opened.setUseCaches(false);
        opened.setInstanceFollowRedirects(false);
        X509TrustManager trustManager = VapixGlobalConfig.getTrustManagerInstance();
        // A custom TLS context is installed only for https connections and only when a global
        // trust manager is set.
        if (opened instanceof HttpsURLConnection && trustManager != null) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{trustManager}, null);
                ((HttpsURLConnection) opened).setSSLSocketFactory(sslContext.getSocketFactory());
                ((HttpsURLConnection) opened).setHostnameVerifier((hostname, session) -> true);
            } catch (GeneralSecurityException e) {
                throw new IOException("No TLS: " + e, e);
            }
        }
        VapixConnectionConfiguration configuration = VapixGlobalConfig.getConnectionConfiguration();
        if (configuration != null) {
            // The token comes from a fresh source that nothing keeps, so nothing can cancel it.
            configuration.customConfiguration(opened, device, new CancellationTokenSource().getToken());
        }
        return opened;
    }

    private static List<String> header(Map<String, List<String>> headers, String name) {
        // Keys are compared ignoring case because servers vary in header case. The status line's
        // null key never matches, because the call is made on the non-null name.
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if (name.equalsIgnoreCase(header.getKey())) {
                return header.getValue();
            }
        }
        return null;
    }

    /**
     * Notified at most once per transmitAudioAsync call, and only when the transmission failed
     * while it was not stopped.
     */
    interface ErrorListener {
        /**
         * Called when transmitting the audio to the device failed.
         */
        void onAudioTransmissionError();
    }
}
