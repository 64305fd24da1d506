/*
 * Stand-in for a network camera / door station / recorder (a VAPIX device), written for this
 * project's tests and runs. Not the device maker's firmware.
 */
package com.dortedex.stubs.device;

import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.format.DateTimeParseException;

/**
 * {@code /axis-cgi/time.cgi}, the time API (JSON): setDateTime with {@code {"dateTime":
 * "yyyy-MM-ddTHH:mm:ssZ"}} sets the device clock. The door station's older firmware has no time
 * API: 404 there.
 */
final class TimeCgi implements Cgi {
    private final DeviceStandIn device;
    private final JsonApi api = new JsonApi(this::call);

    TimeCgi(DeviceStandIn device) {
        this.device = device;
    }

    @Override
    public HttpResponse handle(HttpRequest request) {
        return device.getKind() == DeviceKind.DOOR_STATION ? HttpResponse.notFound(request.path) : api.handle(request);
    }

    private JsonObject call(String method, JsonObject params, HttpRequest request) throws JsonApi.Refused {
        if (!"setDateTime".equals(method)) {
            throw JsonApi.unknownMethod(method);
        }
        String dateTime = JsonApi.string(params, "dateTime");
        try {
            device.setClock(Instant.parse(dateTime));
        } catch (DateTimeParseException e) {
            throw new JsonApi.Refused(JsonApi.INVALID_PARAMETER, "Invalid dateTime " + dateTime);
        }
        return new JsonObject();
    }
}
