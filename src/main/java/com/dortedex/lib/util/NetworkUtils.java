package com.dortedex.lib.util;

/**
 * IPv4 address arithmetic.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * Whether two dotted IPv4 addresses lie in the same subnet under the dotted mask, e.g.
     * 192.168.0.10 and 192.168.0.20 under 255.255.255.0. Anything that is not a dotted IPv4
     * address gives false.
     */
    public static boolean areIpv4AddressesInSameSubnet(String first, String second, String subnetMask) {
        Long a = toLong(first);
        Long b = toLong(second);
        Long mask = toLong(subnetMask);
        if (a == null || b == null || mask == null) {
            return false;
        }
        return (a & mask) == (b & mask);
    }

    private static Long toLong(String address) {
        if (address == null) {
            return null;
        }
        String[] parts = address.trim().split("\\.");
        if (parts.length != 4) {
            return null;
        }
        long value = 0;
        for (String part : parts) {
            try {
                int octet = Integer.parseInt(part);
                if (octet < 0 || octet > 255) {
                    return null;
                }
                value = (value << 8) | octet;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return value;
    }
}
