/*
 * Stand-in for a network camera / door station / recorder (a VAPIX device), written for this
 * project's tests and runs. Not the device maker's firmware.
 */
package com.dortedex.stubs.device;

import com.dortedex.stubs.notification.NotificationServerStandIn;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * {@code /local/drstn_notifier/configure.cgi}, the door station notifier application's
 * configuration while the application runs (404 otherwise): a POST of {@code {"salt","nsUrl"}}
 * (the notification server's salt and where to send events), kept as it came, answered
 * {@code {"apiVersion","data":{"senderId","secret","nsKeyHash","eventTypes"}}}: the serial, the
 * device's secret, HMAC-SHA1 of the salt with the notification server's key
 * ({@link NotificationServerStandIn#nsKeyHash}) and the call events it sends. Without a salt or
 * URL the answer is {@code {"apiVersion","error":{"code","message"}}}.
 */
final class DoorStationNotifierCgi implements Cgi {
    static final String NAME = "drstn_notifier";
    static final String PATH = "/local/" + NAME + "/configure.cgi";

    private final DeviceStandIn device;
    private final String secret = UUID.randomUUID().toString();
    private volatile JsonObject configuration;

    DoorStationNotifierCgi(DeviceStandIn device) {
        this.device = device;
    }

    /** The last configuration posted, or null. */
    JsonObject configuration() {
        return configuration;
    }

    @Override
    public HttpResponse handle(HttpRequest request) {
        if (!"Running".equals(device.applications().get(NAME))) {
            return HttpResponse.notFound(request.path);
        }
        JsonObject posted = JsonParser.parseString(new String(request.body, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject answer = new JsonObject();
        answer.addProperty("apiVersion", "1.0");
        if (!posted.has("salt") || !posted.has("nsUrl")) {
            answer.add("error", JsonApi.error(JsonApi.INVALID_PARAMETER, "salt and nsUrl are needed"));
            return HttpResponse.json(answer.toString());
        }
        configuration = posted;
        JsonObject data = new JsonObject();
        data.addProperty("senderId", device.getSerial());
        data.addProperty("secret", secret);
        data.addProperty("nsKeyHash", NotificationServerStandIn.nsKeyHash(posted.get("salt").getAsString()));
        JsonArray eventTypes = new JsonArray();
        eventTypes.add("CallStateChangeInitiated");
        eventTypes.add("CallStateChangeAcceptedByRemote");
        eventTypes.add("CallStateChangeNoAnswer");
        data.add("eventTypes", eventTypes);
        answer.add("data", data);
        return HttpResponse.json(answer.toString());
    }
}
