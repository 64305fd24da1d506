/*
 * Stand-in for a network camera / door station / recorder (a VAPIX device), written for this
 * project's tests and runs. Not the device maker's firmware.
 */
package com.dortedex.stubs.device;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * {@code /axis-cgi/lightcontrol.cgi}, the light control API (JSON): getManualIntensity and
 * setManualIntensity (0-100) of the light {@code "led0"}, the device's one light. A device without
 * light control (Properties.LightControl.LightControl not "yes") answers 404.
 */
final class LightControlCgi implements Cgi {
    static final String LIGHT = "led0";

    private final DeviceStandIn device;
    private final JsonApi api = new JsonApi(this::call);
    private final Map<String, Integer> intensities = new ConcurrentHashMap<>(Map.of(LIGHT, 0));

    LightControlCgi(DeviceStandIn device) {
        this.device = device;
    }

    /** The light's manual intensity, or null for a light the device does not have. */
    Integer intensity(String lightId) {
        return intensities.get(lightId);
    }

    @Override
    public HttpResponse handle(HttpRequest request) {
        return device.hasLight() ? api.handle(request) : HttpResponse.notFound(request.path);
    }

    private JsonObject call(String method, JsonObject params, HttpRequest request) throws JsonApi.Refused {
        String light = JsonApi.string(params, "lightID");
        if (!intensities.containsKey(light)) {
            throw new JsonApi.Refused(JsonApi.INVALID_PARAMETER, "No light " + light);
        }
        JsonObject data = new JsonObject();
        switch (method) {
            case "getManualIntensity":
                data.addProperty("intensity", intensities.get(light));
                return data;
            case "setManualIntensity":
                int intensity = JsonApi.integer(params, "intensity");
                if (intensity < 0 || intensity > 100) {
                    throw new JsonApi.Refused(JsonApi.INVALID_PARAMETER, "Intensity out of range: " + intensity);
                }
                intensities.put(light, intensity);
                return data;
            default:
                throw JsonApi.unknownMethod(method);
        }
    }
}
