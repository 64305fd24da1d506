/*
 * Calls the notification server's REST API through Retrofit: each public method builds a
 * DefaultApi service for the given endpoint, runs one synchronous call and returns its body.
 * Endpoints become "<endpoint>/1.0/" before use. The register and unregister methods first ask the
 * shared NotificationAuthorizationHelper for an authorization value, computed over the full
 * request URL and HTTP method. executeCall handles every response: 2xx bodies are returned, HTTP
 * error codes map onto AccWsNotificationsException subtypes, and I/O failures become
 * AccWsNotificationsNoContactException.
 */
package com.dortedex.lib.notification.accws;

import android.net.Uri;

import com.dortedex.lib.http.retrofit.ApiServiceFactory;
import com.dortedex.lib.notification.NotificationAuthorizationHelper;
import com.dortedex.lib.notification.accws.exceptions.AccWSNotificationsUnauthorizedException;
import com.dortedex.lib.notification.accws.exceptions.AccWsNotificationsException;
import com.dortedex.lib.notification.accws.exceptions.AccWsNotificationsInvalidRequestException;
import com.dortedex.lib.notification.accws.exceptions.AccWsNotificationsNoContactException;
import com.dortedex.lib.notification.server.generated.api.DefaultApi;
import com.dortedex.lib.notification.server.generated.model.ApplicationInstance;
import com.dortedex.lib.notification.server.generated.model.Device;
import com.dortedex.lib.notification.server.generated.model.NSUrl;
import com.dortedex.lib.notification.server.generated.model.Salt;
import com.dortedex.lib.notification.server.generated.model.SiteResources;
import com.dortedex.lib.notification.server.generated.model.Subscription;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class AccWsNotificationClient {
    /**
     * Relative paths appended to the versioned base when building the URL that an authorization
     * value is computed over.
     */
    private static final String DEVICES_PUT_URL = "Notifications/devices";
    private static final String APPLICATION_INSTANCES_PUT_URL = "Notifications/application-instances";
    private static final String SUBSCRIPTIONS_URL = "Notifications/subscriptions";

    /**
     * Supplied by the caller and used only to turn a URL and a method into an authorization value.
     */
    private final NotificationAuthorizationHelper authHelper;

    /**
     * Passed to ApiServiceFactory for every service built here; 30000 ms is 30 seconds.
     */
    private static final long REQUEST_TIMEOUT_MILLIS = 30000L;

    /**
     * Read once when the class loads; it is null if the JVM property is not set.
     */
    private static final String USER_AGENT = System.getProperty("http.agent");

    private static final String API_VERSION = "1.0";

    private static final String END_POINT_WITH_API_VERSION_FORMAT = "%s/%s/";

    public AccWsNotificationClient(NotificationAuthorizationHelper authHelper) {
        this.authHelper = authHelper;
    }

    /**
     * The Void result is the empty body of a successful call, so returning normally means the
     * registration succeeded.
     */
    public Void registerApplicationInstance(String endpoint, String consumerToken, String applicationType)
            throws AccWsNotificationsException {
        String authorization = generateAuthorization(endpoint, APPLICATION_INSTANCES_PUT_URL, "PUT");

        ApplicationInstance applicationInstance = new ApplicationInstance();
        applicationInstance.setApplicationType(applicationType);
        applicationInstance.setConsumerToken(consumerToken);

        Call<Void> call = createNotificationService(endpoint)
                .notificationsApplicationInstancesPut(USER_AGENT, authorization, applicationInstance);

        return executeCall(call);
    }

    public Void registerDevice(String sEndpoint, String senderId, String secret, String eventType, String nsKeyHash)
            throws AccWsNotificationsException {
        // The device signature is derived locally, and nsKeyHash itself is not placed in the
        // Device sent to the server.
        String authorization = generateAuthorization(sEndpoint, DEVICES_PUT_URL, "PUT");

        Map<String, String> params = new HashMap<>();
        params.put(AccWsDeviceSignatureGenerator.NS_KEY_HASH, nsKeyHash);
        params.put(AccWsDeviceSignatureGenerator.SENDER_ID, senderId);
        params.put(AccWsDeviceSignatureGenerator.SECRET, secret);
        params.put(AccWsDeviceSignatureGenerator.EVENT_TYPE, eventType);
        // A new generator is made per call; if it returns null, the Device carries a null
        // signature.
        String deviceSignature = new AccWsDeviceSignatureGenerator().generate(params);

        Device device = new Device();
        device.setSenderId(senderId);
        device.setSecret(secret);
        device.setEventType(eventType);
        device.setDeviceSignature(deviceSignature);

        Call<Void> call = createNotificationService(sEndpoint)
                .notificationsDevicesPut(USER_AGENT, authorization, device);

        return executeCall(call);
    }

    public Void registerSubscription(String sEndpoint, String eventType, String senderId)
            throws AccWsNotificationsException {
        String authorization = generateAuthorization(sEndpoint, SUBSCRIPTIONS_URL, "PUT");

        Subscription subscription = new Subscription();
        subscription.setEventType(eventType);
        subscription.setSenderId(senderId);

        Call<Void> call = createNotificationService(sEndpoint)
                .notificationsSubscriptionsPut(USER_AGENT, authorization, subscription);

        return executeCall(call);
    }

    public Void unregisterSubscriptionForEventType(String sEndpoint, String senderId, String eventType)
            throws AccWsNotificationsException {
        // For deletes, senderId and eventType become extra segments of the authorized URL, as in
        // ".../1.0/Notifications/subscriptions/S1/E".
        String authorization = generateAuthorization(sEndpoint, SUBSCRIPTIONS_URL, "DELETE", senderId, eventType);

        Call<Void> call = createNotificationService(sEndpoint)
                .notificationsSubscriptionsSenderIdEventTypeDelete(USER_AGENT, authorization, senderId, eventType);

        return executeCall(call);
    }

    public Void unregisterSubscription(String sEndpoint, String senderId)
            throws AccWsNotificationsException {
        String authorization = generateAuthorization(sEndpoint, SUBSCRIPTIONS_URL, "DELETE", senderId);

        Call<Void> call = createNotificationService(sEndpoint)
                .notificationsSubscriptionsSenderIdDelete(USER_AGENT, authorization, senderId);

        return executeCall(call);
    }

    /**
     * getSalt and getSiteResources send only the user agent and no authorization.
     */
    public Salt getSalt(String sEndpoint) throws AccWsNotificationsException {
        Call<Salt> call = createNotificationService(sEndpoint).sessionGetSaltGet(USER_AGENT);
        return executeCall(call);
    }

    public SiteResources getSiteResources(String sEndpoint) throws AccWsNotificationsException {
        Call<SiteResources> call = createNotificationService(sEndpoint).sessionGetSiteResourcesGet(USER_AGENT);
        return executeCall(call);
    }

    public NSUrl getNotificationServiceEndpoint(String sEndpoint) throws AccWsNotificationsException {
        // This call sends neither user agent nor authorization.
        Call<NSUrl> call = createNotificationService(sEndpoint).notificationsUrlGet();
        return executeCall(call);
    }

    private String generateAuthorization(String sEndpoint, String url, String method, String... parameters) {
        Uri.Builder uriBuilder = Uri.parse(createEndpointWithApiVersion(sEndpoint))
                .buildUpon().appendEncodedPath(url);
        for (String param : parameters) {
            uriBuilder.appendEncodedPath(param);
        }
        return authHelper.generateAuthorization(uriBuilder.build().toString(), method);
    }

    private <T> T executeCall(Call<T> call) throws AccWsNotificationsException {
        try {
            // execute blocks the calling thread until a response arrives or the call fails.
            Response<T> response = call.execute();
            if (response.isSuccessful()) {
                // isSuccessful covers codes 200 to 299; for Void calls the body is null.
                return response.body();
            }
            throwExceptionFromResponseCode(response);
        } catch (IOException e) {
            // Only IOException is wrapped; runtime exceptions from the call propagate unchanged.
            throw new AccWsNotificationsNoContactException(e);
        }
        return null;
    }

    /**
     * Every path ends in a throw, and each message embeds response.message() and the numeric code.
     */
    private void throwExceptionFromResponseCode(Response response) throws AccWsNotificationsException {
        String errorMessage = response.message();
        int errorCode = response.code();

        // 400 maps to the invalid-request type and 401 or 403 to the unauthorized type. Any other
        // code, such as 404 or 500, maps to the generic base type.
        if (errorCode == HttpURLConnection.HTTP_BAD_REQUEST) {
            throw new AccWsNotificationsInvalidRequestException(
                    "Response message: " + errorMessage + " and code: " + errorCode
            );
        } else if (errorCode == HttpURLConnection.HTTP_UNAUTHORIZED
                || errorCode == HttpURLConnection.HTTP_FORBIDDEN) {
            throw new AccWSNotificationsUnauthorizedException(
                    "Response message: " + errorMessage + " and code: " + errorCode
            );
        }
        throw new AccWsNotificationsException(
                "Response message: " + errorMessage + " and code: " + errorCode
        );
    }

    private DefaultApi createNotificationService(String sEndpoint) {
        // A fresh service is built on each call, with the slash-terminated base URL from
        // createEndpointWithApiVersion.
        return ApiServiceFactory.createService(
                DefaultApi.class, createEndpointWithApiVersion(sEndpoint), REQUEST_TIMEOUT_MILLIS, true);
    }

    private String createEndpointWithApiVersion(String sEndpoint) {
        // Rejecting a trailing slash prevents a double slash between the endpoint and the version
        // segment.
        if (sEndpoint.endsWith("/")) {
            throw new IllegalArgumentException("Provided endpoint should not end with: '/'");
        } else {
            return String.format(END_POINT_WITH_API_VERSION_FORMAT, sEndpoint, API_VERSION);
        }
    }
}
