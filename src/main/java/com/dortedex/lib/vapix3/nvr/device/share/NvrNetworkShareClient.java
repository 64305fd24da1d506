package com.dortedex.lib.vapix3.nvr.device.share;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.nvr.NvrJsonClient;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import bolts.CancellationToken;
import bolts.Task;

/**
 * The recorder's network shares, one per camera (known by its MAC address), each with a quota
 * of the recorder's recording capacity (in the unit of
 * {@code NvrSystemCapabilitiesResponse.getRecordingCapacity()}).
 * {@code POST /axis-cgi/nvr/share.cgi}, see {@link NvrJsonClient}.
 */
public class NvrNetworkShareClient {
    static final String PATH = "/axis-cgi/nvr/share.cgi";

    private final NvrJsonClient jsonClient = new NvrJsonClient();

    /**
     * {@code addNetworkShare} with {@code {"mac","description","quota"}}; the recorder answers with
     * the share it made: {@code {"sharePath","username","password"}}.
     */
    public Task<NvrAddedNetworkShareResponse> addNetworkShareAsync(final VapixDevice nvr, final String mac,
                                                                   final String description, final int quota,
                                                                   final CancellationToken ct) {
        return Task.callInBackground(() -> {
            JsonObject data = jsonClient.call(nvr, PATH, "addNetworkShare", shareParams(mac, description, quota), ct);
            return new NvrAddedNetworkShareResponse(NvrJsonClient.requiredString(data, "sharePath"),
                    NvrJsonClient.requiredString(data, "username"), NvrJsonClient.requiredString(data, "password"));
        }, ct);
    }

    /**
     * {@code updateNetworkShare} with {@code {"mac","description","quota","username","password"}}:
     * the camera's share gets a new login as well as the quota.
     */
    public Task<Void> updateNetworkShare(final VapixDevice nvr, final String mac, final String username,
                                         final String password, final String description, final int quota,
                                         final CancellationToken ct) {
        return Task.callInBackground(() -> {
            JsonObject params = shareParams(mac, description, quota);
            params.addProperty("username", username);
            params.addProperty("password", password);
            jsonClient.call(nvr, PATH, "updateNetworkShare", params, ct);
            return null;
        }, ct);
    }

    /**
     * {@code updateNetworkShare} with {@code {"mac","description","quota"}}: the login is kept.
     */
    public Task<Void> updateNetworkShare(final VapixDevice nvr, final String mac, final String description,
                                         final int quota, final CancellationToken ct) {
        return Task.callInBackground(() -> {
            jsonClient.call(nvr, PATH, "updateNetworkShare", shareParams(mac, description, quota), ct);
            return null;
        }, ct);
    }

    /**
     * {@code listNetworkShares}: {@code {"networkShares":[{"mac","sharePath"}, ...]}}.
     */
    public Task<List<NvrListedNetworkShareResponse>> listNetworkSharesAsync(final VapixDevice nvr,
                                                                            final CancellationToken ct) {
        return Task.callInBackground(() -> {
            JsonObject data = jsonClient.call(nvr, PATH, "listNetworkShares", null, ct);
            List<NvrListedNetworkShareResponse> shares = new ArrayList<>();
            for (JsonObject share : NvrJsonClient.objects(data, "networkShares")) {
                shares.add(new NvrListedNetworkShareResponse(NvrJsonClient.requiredString(share, "mac"),
                        NvrJsonClient.optionalString(share, "sharePath")));
            }
            return shares;
        }, ct);
    }

    private static JsonObject shareParams(String mac, String description, int quota) {
        JsonObject params = new JsonObject();
        params.addProperty("mac", mac);
        params.addProperty("description", description);
        params.addProperty("quota", quota);
        return params;
    }
}
