package com.dortedex.lib.remoteaccess.turn;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the peer-to-peer transport (ICE through the cloud's TURN relay), which no package
 * here provides: given a device serial it names the address at which the device is reached, a
 * loopback address/port (a device stand-in). A device the relay knows nothing of can't be reached.
 */
public final class Relay {
    private static final Map<String, InetSocketAddress> DEVICES = new ConcurrentHashMap<>();

    private Relay() {
    }

    /** Makes the device with the serial reachable at the loopback port. */
    public static void register(String serialNumber, int port) {
        DEVICES.put(serialNumber.toUpperCase(), new InetSocketAddress("127.0.0.1", port));
    }

    public static void unregister(String serialNumber) {
        DEVICES.remove(serialNumber.toUpperCase());
    }

    /** The device's address, or null when the relay can't reach it. */
    public static InetSocketAddress locate(String serialNumber) {
        return serialNumber == null ? null : DEVICES.get(serialNumber.toUpperCase());
    }
}
