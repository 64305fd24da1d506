package com.dortedex.lib.vapix3.nvr.network;

/**
 * The recorder's IPv4 set-up.
 */
public class NvrIpv4Configuration {
    private final String ipv4Address;

    public NvrIpv4Configuration(String ipv4Address) {
        this.ipv4Address = ipv4Address;
    }

    /**
     * The recorder's own IPv4 address on the site network, or null when it has none.
     */
    public String getIpv4Address() {
        return ipv4Address;
    }
}
