/*
 * Wraps a JmDNS ServiceInfo. The name, port and qualified name are read from it directly, while
 * the MAC address and the address come from BonjourDiscovery and ServiceInfoHelper, and both are
 * worked out again on each call rather than kept.
 */
package com.dortedex.acc.discovery.jmdns;

import com.dortedex.acc.discovery.MulticastDnsServiceInfo;

import java.net.InetAddress;

import javax.jmdns.ServiceInfo;

/**
 * Adapts a resolved JmDNS ServiceInfo to MulticastDnsServiceInfo; the MAC address is its TXT
 * "macaddress".
 */
class JmDNSMulticastDnsServiceInfo implements MulticastDnsServiceInfo {
    private final ServiceInfo serviceInfo;

    JmDNSMulticastDnsServiceInfo(ServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    @Override
    public String getName() {
        return serviceInfo.getName();
    }

    @Override
    public String getMacAddress() {
        // Null when the service gives no MAC address, as the interface allows.
        return BonjourDiscovery.getMacAddress(serviceInfo);
    }

    @Override
    public InetAddress getAddress() {
        return ServiceInfoHelper.getInetAddress(serviceInfo);
    }

    @Override
    public int getPort() {
        return serviceInfo.getPort();
    }

    @Override
    public String toString() {
        // Built from the getters, so a missing address or MAC address appears as "null".
        return "JmDNSMulticastDnsServiceInfo{" + serviceInfo.getQualifiedName() + " " + getAddress() + ":" + getPort()
                + " " + getMacAddress() + '}';
    }
}
