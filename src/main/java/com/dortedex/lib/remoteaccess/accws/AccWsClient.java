package com.dortedex.lib.remoteaccess.accws;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.notification.NotificationAuthorizationHelper;
import com.dortedex.lib.remoteaccess.RemoteAccessManager;
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder;
import com.dortedex.lib.remoteaccess.accws.interfaces.GetBlobListener;
import com.dortedex.lib.remoteaccess.async.ErrorListener;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

/**
 * Client of the cloud service (ACC WS) for the user's remote access blob: the document in which
 * the cloud keeps the user's remote access certificate and device fingerprints. Requests are
 * signed with the OAuth header helper.
 */
public class AccWsClient {
    private static final String API_VERSION = "1.0";
    private static final String BLOB_PATH = "Blob";
    private static final int TIMEOUT_MILLIS = 30000;

    private final NotificationAuthorizationHelper oauthHeaderHelper;

    public AccWsClient() {
        this(RemoteAccessManager.getOauthHeaderHelper());
    }

    public AccWsClient(NotificationAuthorizationHelper oauthHeaderHelper) {
        this.oauthHeaderHelper = oauthHeaderHelper;
    }

    /**
     * The blob as the cloud service keeps it ("" when the user has none yet).
     *
     * @param accwsHost for example "https://accws.example", without a trailing '/'
     */
    public String getBlob(String accwsHost) throws AccWsException {
        String url = accwsHost + "/" + API_VERSION + "/" + BLOB_PATH;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            String authorization = oauthHeaderHelper == null ? null
                    : oauthHeaderHelper.generateAuthorization(url, "GET");
            if (authorization != null) {
                connection.setRequestProperty("Authorization", authorization);
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new AccWsException("Get blob answered " + code + " " + connection.getResponseMessage());
            }
            return read(connection.getInputStream());
        } catch (IOException e) {
            throw new AccWsNoContactException("Get blob failed: " + e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Downloads the blob from the host in SiteResourcesUrlHolder and hands it to
     * RemoteAccessManager. One of the listeners is told on the main thread, unless cancelled.
     */
    public void getBlobAsync(final GetBlobListener listener, final ErrorListener errorListener,
                             final TaskCancellation cancellation) {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String blob = getBlob(SiteResourcesUrlHolder.getAccwsHost());
                RemoteAccessManager.initWithBlob(blob);
                return null;
            }
        }).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                if (cancellation.isCancelled()) {
                    return null;
                }
                if (task.isFaulted()) {
                    AxisLog.e("Failed to get blob", task.getError());
                    errorListener.onError();
                } else {
                    listener.onGetBlobDone();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
