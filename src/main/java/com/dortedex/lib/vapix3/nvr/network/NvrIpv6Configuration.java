package com.dortedex.lib.vapix3.nvr.network;

/**
 * The recorder's IPv6 set-up.
 */
public class NvrIpv6Configuration {
    private final boolean ipv6Enabled;
    private final String ipv6LinkLocalAddress;

    public NvrIpv6Configuration(boolean ipv6Enabled, String ipv6LinkLocalAddress) {
        this.ipv6Enabled = ipv6Enabled;
        this.ipv6LinkLocalAddress = ipv6LinkLocalAddress;
    }

    public boolean isIpv6Enabled() {
        return ipv6Enabled;
    }

    /**
     * The fe80:: address, or null when the recorder has none.
     */
    public String getIpv6LinkLocalAddress() {
        return ipv6LinkLocalAddress;
    }
}
