package com.dortedex.acc.discovery;

import java.net.InetAddress;

/**
 * A device found by a multicast DNS browse.
 */
public interface MulticastDnsServiceInfo {

    String getName();

    /**
     * @return the device's MAC address, upper case, or null when the discovery cannot tell it
     */
    String getMacAddress();

    InetAddress getAddress();

    int getPort();
}
