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
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

/**
 * The cloud service (ACC WS) as far as remote access needs it: the user's remote-access blob
 * (app certificate and device fingerprints), fetched with a signed GET of
 * &lt;host&gt;/1.0/RemoteAccess/Blob.
 */
public class AccWsClient {
    private static final String BLOB_PATH = "/1.0/RemoteAccess/Blob";
    private static final int TIMEOUT_MILLIS = 30000;

    private final NotificationAuthorizationHelper authorizationHelper;

    public AccWsClient() {
        this(RemoteAccessManager.getOauthHeaderHelper());
    }

    public AccWsClient(NotificationAuthorizationHelper authorizationHelper) {
        this.authorizationHelper = authorizationHelper;
    }

    /**
     * Blocks until the blob is read; a host that is no URL (none known yet) is a
     * MalformedURLException.
     */
    public String getBlob(String host) throws AccWsException, MalformedURLException {
        URL url = new URL(host + BLOB_PATH);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            String authorization = authorizationHelper == null ? null
                    : authorizationHelper.generateAuthorization(url.toString(), "GET");
            if (authorization != null) {
                connection.setRequestProperty("Authorization", authorization);
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new AccWsException("Blob request answered " + code + " " + connection.getResponseMessage());
            }
            return read(connection.getInputStream());
        } catch (IOException e) {
            throw new AccWsException("No contact with " + url, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Fetches the blob from the known ACC WS host and takes it into use; the listener is told on
     * the main thread unless the cancellation came first.
     */
    public void getBlobAsync(final GetBlobListener listener, final ErrorListener errorListener,
                             final TaskCancellation cancellation) {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                RemoteAccessManager.initWithBlob(getBlob(SiteResourcesUrlHolder.getAccwsHost()));
                return null;
            }
        }).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                if (cancellation.isCancelled()) {
                    return null;
                }
                if (task.isFaulted()) {
                    AxisLog.e("Failed to get the remote access blob", task.getError());
                    errorListener.onError();
                } else {
                    listener.onGetBlobDone();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
