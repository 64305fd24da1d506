/*
 * Talks to a TV over plain HTTP on a fixed port at the address given to the constructor. One
 * method GETs the list of camera names the TV has found, and the other POSTs a JSON configuration
 * string. Both enqueue an OkHttp call on the one shared client and return a Bolts task that a
 * TaskCompletionSource completes from the callback, so callers never block. Each URL is built by
 * getUrl from the address, the port and the path held by a request-type enum value.
 */
package com.dortedex.acc.configuration.tv;

import bolts.CancellationToken;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

class HttpTvConfigurationManager {

    private static final int PORT = 1999;
    private static final String BASE_URL = "http://%s:%d%s";

    /**
     * One client is reused for both request kinds, so they share its connection pool and
     * dispatcher.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final String ipAddress;

    public HttpTvConfigurationManager(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * Fetch the cameras that the tv found.
     *
     * @param cancellationToken {@link CancellationToken} to stop the underlying request.
     * @return A task with a list of cameras from the tv, upper-cased.
     */
    Task<List<String>> fetchCamerasFromTvAsync(final CancellationToken cancellationToken) {
        // Its task is the one returned; each callback path below completes it once, either with
        // the list or with an error.
        final TaskCompletionSource<List<String>> taskCompletionSource = new TaskCompletionSource<>();

        String url = getUrl(HttpRequestType.CONNECTION_INFO);
        Request request = new Request.Builder().url(url).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                pushFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The token is only checked once a response has arrived, so the request itself
                // still runs. A cancelled caller gets an InterruptedException error instead of
                // data, and the response is closed to release the connection.
                if (cancellationToken.isCancellationRequested()) {
                    response.close();
                    pushFailure(new InterruptedException());
                    return;
                }
                // A status outside 2xx becomes an IOException carrying the HTTP reason phrase.
                if (!response.isSuccessful()) {
                    response.close();
                    pushFailure(new IOException(response.message()));
                    return;
                }

                try {
                    ResponseBody body = response.body();
                    // The anonymous TypeToken subclass keeps the generic type List<String>, so
                    // Gson can parse a JSON array of strings.
                    Type cameraListType = new TypeToken<List<String>>() {}.getType();
                    List<String> deviceList = new Gson().fromJson(body.string(), cameraListType);
                    body.close();
                    List<String> result;
                    // Gson returns null for an empty body or a JSON null, and that case is turned
                    // into an empty list rather than an error.
                    if (deviceList == null) {
                        result = Collections.emptyList();
                    } else {
                        result = new ArrayList<>();
                        for (String cameraName : deviceList) {
                            // Locale.US keeps the upper-casing independent of the device locale
                            // (for example, the Turkish dotless i). A name "cam1a" becomes
                            // "CAM1A".
                            result.add(cameraName.toUpperCase(Locale.US));
                        }
                    }
                    taskCompletionSource.setResult(result);
                } catch (IOException | JsonParseException e) {
                    pushFailure(e);
                }
            }

            private void pushFailure(Exception e) {
                taskCompletionSource.setError(e);
            }
        });

        return taskCompletionSource.getTask();
    }

    /**
     * Send a JSON string to the tv.
     *
     * @param json The JSON string to send to tv.
     * @return A task that finishes when all configuration has been sent.
     */
    Task<Void> sendConfigurationToTvAsync(String json) {
        // Completed with null on success, since Void carries no value.
        final TaskCompletionSource<Void> taskCompletionSource = new TaskCompletionSource<>();

        String url = getUrl(HttpRequestType.CONFIGURATION);
        // The string is sent as-is with a UTF-8 JSON content type and is not checked for valid
        // JSON here.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), json);
        Request request = new Request.Builder().url(url).post(body).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                taskCompletionSource.setError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing first is possible because the status line is already read, and the body
                // is never used.
                response.close();
                if (response.isSuccessful()) {
                    taskCompletionSource.setResult(null);
                } else {
                    taskCompletionSource.setError(new IOException(response.message()));
                }
            }
        });

        return taskCompletionSource.getTask();
    }

    private String getUrl(HttpRequestType httpRequestType) {
        // Locale.US keeps the formatted port digits ASCII whatever the device locale.
        return String.format(Locale.US, BASE_URL, ipAddress, PORT, httpRequestType.getPath());
    }

    /**
     * Maps each request kind to the path appended to the base URL.
     */
    private enum HttpRequestType {

        CONNECTION_INFO("/cameralist"),
        CONFIGURATION("/configure");

        private final String path;

        HttpRequestType(String path) {
            this.path = path;
        }

        String getPath() {
            return path;
        }

    }

}
