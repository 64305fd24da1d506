package com.dortedex.lib.vapix3.time;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.VapixHttpClient;
import com.dortedex.lib.vapix3.VapixJsonApi;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import bolts.CancellationToken;
import bolts.Task;

/**
 * Sets the device clock through the time API (JSON, /axis-cgi/time.cgi, see {@link VapixJsonApi}).
 * A device without the API answers 404, which fails the task.
 */
public class TimeClient {
    private static final String PATH = "/axis-cgi/time.cgi";
    private static final String API_VERSION = "1.0";

    private final VapixHttpClient httpClient = new VapixHttpClient();

    /**
     * Method setDateTime with params {"dateTime": "yyyy-MM-ddTHH:mm:ssZ"} in UTC.
     */
    public Task<Void> setDateTimeAsync(final VapixDevice device, final Date dateTime,
                                       final CancellationToken cancellationToken) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                JsonObject params = new JsonObject();
                params.addProperty("dateTime", format.format(dateTime));
                VapixJsonApi.call(httpClient, device, PATH, API_VERSION, "setDateTime", params, cancellationToken);
                return null;
            }
        }, cancellationToken);
    }
}
