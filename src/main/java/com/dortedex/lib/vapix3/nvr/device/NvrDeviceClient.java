package com.dortedex.lib.vapix3.nvr.device;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.nvr.NvrJsonClient;
import com.google.gson.JsonObject;

import bolts.CancellationToken;
import bolts.Task;

/**
 * The recorder's device list: the cameras it serves, known by their MAC address.
 * {@code POST /axis-cgi/nvr/device.cgi}, see {@link NvrJsonClient}.
 */
public class NvrDeviceClient {
    static final String PATH = "/axis-cgi/nvr/device.cgi";

    private final NvrJsonClient jsonClient = new NvrJsonClient();

    /**
     * {@code createDevice} with {@code {"mac","description"}}: the recorder takes the camera in.
     */
    public Task<Void> createDeviceAsync(final VapixDevice nvr, final String mac, final String description,
                                       final CancellationToken ct) {
        return Task.callInBackground(() -> {
            JsonObject params = new JsonObject();
            params.addProperty("mac", mac);
            params.addProperty("description", description);
            jsonClient.call(nvr, PATH, "createDevice", params, ct);
            return null;
        }, ct);
    }
}
