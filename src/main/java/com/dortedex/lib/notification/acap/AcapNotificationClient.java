/*
 * Configures the notification application on a device by posting the parameters, serialised by
 * Gson, as JSON to its configuration CGI, then reading the answer back into an
 * AcapConfigurationResponse. The device is built from the URL's host and port with the given
 * credentials. A malformed URL, a transport failure, an unparseable answer, or an answer with an
 * error or without data all end as an AcapNotificationsException, so callers handle one exception
 * type. One VapixHttpClient and one Gson serve every call on a client.
 */
package com.dortedex.lib.notification.acap;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.notification.acap.exceptions.AcapNotificationsException;
import com.dortedex.lib.notification.acap.model.AcapConfigurationParameters;
import com.dortedex.lib.notification.acap.model.AcapConfigurationResponse;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.VapixException;
import com.dortedex.lib.vapix3.VapixHttpClient;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Configures the door station notification application (drstn_notifier) on a device: a JSON POST
 * to its configuration CGI, with the device's own digest authentication.
 */
public class AcapNotificationClient {
    /**
     * The URL passed in supplies only host and port, so this path is the only one the request
     * uses; the log line just joins the two for reading.
     */
    private static final String CONFIGURE_PATH = "/local/drstn_notifier/configure.cgi";

    private final boolean logging;
    private final VapixHttpClient httpClient = new VapixHttpClient();
    private final Gson gson = new Gson();

    /**
     * @param logging logs each configuration request and its answer
     */
    public AcapNotificationClient(boolean logging) {
        this.logging = logging;
    }

    /**
     * Blocks until the device answers.
     *
     * @param url the device, "http://address:port"
     */
    public AcapConfigurationResponse configureAcap(String url, String user, String password,
                                                   AcapConfigurationParameters parameters)
            throws AcapNotificationsException {
        try {
            URL deviceUrl = new URL(url);
            VapixDevice device = new VapixDevice(deviceUrl.getHost(), deviceUrl.getPort(), user, password, null);
            String body = gson.toJson(parameters);
            if (logging) {
                AxisLog.d("POST " + url + CONFIGURE_PATH);
            }
            String answer = httpClient.postText(device, CONFIGURE_PATH, VapixHttpClient.CONTENT_TYPE_JSON, body, null);
            if (logging) {
                AxisLog.d("Notification application answered " + answer);
            }
            // Gson gives null for an empty answer, which the check below refuses with the rest.
            AcapConfigurationResponse response = gson.fromJson(answer, AcapConfigurationResponse.class);
            // An answer carrying an error object, or lacking data, is a refusal even when it
            // parsed; this thrown exception is not one of the caught types, so it keeps its own
            // message.
            if (response == null || response.getError() != null || response.getData() == null) {
                throw new AcapNotificationsException("Configuration refused: " + answer);
            }
            return response;
        } catch (MalformedURLException | VapixException | JsonParseException e) {
            throw new AcapNotificationsException("Failed to configure notifications on " + url, e);
        }
    }
}
