package com.dortedex.lib.vapix3.nvr.network;

import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.nvr.NvrJsonClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import bolts.CancellationToken;
import bolts.Task;

/**
 * The recorder's network set-up: its addresses and its NTP servers.
 * {@code POST /axis-cgi/nvr/network.cgi}, see {@link NvrJsonClient}. The IPv4 call also serves as
 * the login check: a refused login is an {@code InvalidCredentialsVapixException}.
 */
public class NvrNetworkClient {
    static final String PATH = "/axis-cgi/nvr/network.cgi";

    private final NvrJsonClient jsonClient = new NvrJsonClient();

    /**
     * {@code getIpv4Configuration}: {@code {"ipv4Address"}} (missing or empty when it has none).
     */
    public Task<NvrIpv4Configuration> getNvrIpv4ConfigurationAsync(final VapixDevice nvr, final CancellationToken ct) {
        return Task.callInBackground(() -> {
            JsonObject data = jsonClient.call(nvr, PATH, "getIpv4Configuration", null, ct);
            return new NvrIpv4Configuration(NvrJsonClient.optionalString(data, "ipv4Address"));
        }, ct);
    }

    /**
     * {@code getIpv6Configuration}: {@code {"ipv6Enabled","ipv6LinkLocalAddress"}}.
     */
    public Task<NvrIpv6Configuration> getNvrIpv6ConfigurationAsync(final VapixDevice nvr, final CancellationToken ct) {
        return Task.callInBackground(() -> {
            JsonObject data = jsonClient.call(nvr, PATH, "getIpv6Configuration", null, ct);
            return new NvrIpv6Configuration(NvrJsonClient.optionalBoolean(data, "ipv6Enabled"),
                    NvrJsonClient.optionalString(data, "ipv6LinkLocalAddress"));
        }, ct);
    }

    /**
     * {@code getNtpConfiguration}: {@code {"ntpAddresses":["..", ..]}}.
     */
    public Task<NvrNtpConfigurationResponse> getNtpConfigurationAsync(final VapixDevice nvr, final CancellationToken ct) {
        return Task.callInBackground(() -> {
            JsonObject data = jsonClient.call(nvr, PATH, "getNtpConfiguration", null, ct);
            List<String> addresses = new ArrayList<>();
            JsonElement list = data.get("ntpAddresses");
            if (list != null && !list.isJsonNull()) {
                try {
                    for (JsonElement address : list.getAsJsonArray()) {
                        addresses.add(address.isJsonNull() ? "" : address.getAsString());
                    }
                } catch (RuntimeException e) {
                    throw new InvalidServerResponseVapixException("Bad ntpAddresses from the recorder", e);
                }
            }
            return new NvrNtpConfigurationResponse(addresses);
        }, ct);
    }

    /**
     * {@code setNtpConfiguration} with {@code {"enabled","server","obtainFromDhcp"}}.
     *
     * @param enabled        whether the recorder keeps its clock by NTP
     * @param server         the NTP server's name or address
     * @param obtainFromDhcp whether the recorder takes its NTP servers from DHCP instead
     */
    public Task<Void> setNtpConfigurationAsync(final VapixDevice nvr, final boolean enabled, final String server,
                                               final boolean obtainFromDhcp, final CancellationToken ct) {
        return Task.callInBackground(() -> {
            JsonObject params = new JsonObject();
            params.addProperty("enabled", enabled);
            params.addProperty("server", server);
            params.addProperty("obtainFromDhcp", obtainFromDhcp);
            jsonClient.call(nvr, PATH, "setNtpConfiguration", params, ct);
            return null;
        }, ct);
    }
}
