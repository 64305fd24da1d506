/*
 * Stand-in for a network camera / door station / recorder (a VAPIX device), written for this
 * project's tests and runs. Not the device maker's firmware.
 */
package com.dortedex.stubs.device;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Collections;
import java.util.Locale;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/** Announces the device over mDNS (jmdns) on the loopback interface, as a device on the LAN does. */
final class MdnsAdvertiser implements AutoCloseable {
    private final JmDNS jmdns;

    /**
     * Registers {@code name} of the type ({@code _axis-video._tcp.local.} or
     * {@code _axis-nvr._tcp.local.}) at the port, TXT macaddress=serial.
     */
    MdnsAdvertiser(String serviceType, String name, int port, String serial) throws IOException {
        jmdns = JmDNS.create(InetAddress.getByName(DeviceStandIn.HOST), "axis-" + serial.toLowerCase(Locale.ROOT));
        jmdns.registerService(ServiceInfo.create(serviceType, name, port, 0, 0,
                Collections.singletonMap("macaddress", serial.toUpperCase(Locale.ROOT))));
    }

    @Override
    public void close() throws IOException {
        jmdns.close();
    }
}
