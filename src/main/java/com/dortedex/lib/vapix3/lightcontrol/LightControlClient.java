package com.dortedex.lib.vapix3.lightcontrol;

import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.VapixHttpClient;
import com.dortedex.lib.vapix3.VapixJsonApi;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import bolts.CancellationToken;
import bolts.Task;

/**
 * Reads and sets the level of a device's lights through the light control API (JSON,
 * /axis-cgi/lightcontrol.cgi, see {@link VapixJsonApi}). Light n (from 1) is the device's
 * lightID "led&lt;n-1&gt;"; its level is the manual intensity, 0 (off) to 100.
 */
public class LightControlClient {
    private static final String PATH = "/axis-cgi/lightcontrol.cgi";
    private static final String API_VERSION = "1.0";

    private final VapixHttpClient httpClient = new VapixHttpClient();

    /**
     * Method getManualIntensity with params {"lightID": "led0"}, answered with
     * {"data": {"intensity": 100}}; the result maps "light&lt;n&gt;" to the level.
     */
    public Task<Map<String, String>> getLightControlLevelAsync(final VapixDevice device, final int lightId,
                                                               final CancellationToken cancellationToken) {
        return Task.callInBackground(new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() throws Exception {
                JsonObject data = VapixJsonApi.call(httpClient, device, PATH, API_VERSION, "getManualIntensity",
                        lightParams(lightId), cancellationToken);
                JsonElement intensity = data.get("intensity");
                if (intensity == null || !intensity.isJsonPrimitive()) {
                    throw new InvalidServerResponseVapixException("No light intensity from " + device);
                }
                Map<String, String> levels = new HashMap<>();
                levels.put("light" + lightId, intensity.getAsString());
                return levels;
            }
        }, cancellationToken);
    }

    /**
     * Method setManualIntensity with params {"lightID": "led0", "intensity": level}.
     */
    public Task<Void> setLightControlLevelAsync(final VapixDevice device, final int lightId, final int level,
                                                final CancellationToken cancellationToken) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                JsonObject params = lightParams(lightId);
                params.addProperty("intensity", level);
                VapixJsonApi.call(httpClient, device, PATH, API_VERSION, "setManualIntensity", params,
                        cancellationToken);
                return null;
            }
        }, cancellationToken);
    }

    private static JsonObject lightParams(int lightId) {
        JsonObject params = new JsonObject();
        params.addProperty("lightID", "led" + (lightId - 1));
        return params;
    }
}
