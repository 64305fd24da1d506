package com.dortedex.acc.configuration.discovery;

import java.net.InetAddress;

import javax.jmdns.ServiceInfo;

class DiscoveryUtils {
    private DiscoveryUtils() {

    }

    /**
     * Filters link local ip addresses.
     *
     * @param info Zeroconf info from server.
     * @return filtered ip address.
     */
    public static String getIPAddress(ServiceInfo info) {
        // Keeps the last non-link-local address, so when several qualify the later one wins.
        // Returns an empty string when none qualify.
        String result = "";
        for (InetAddress address : info.getInetAddresses()) {
            if (!address.isLinkLocalAddress()) {
                result = address.getHostAddress();
            }
        }
        return result;
    }
}
