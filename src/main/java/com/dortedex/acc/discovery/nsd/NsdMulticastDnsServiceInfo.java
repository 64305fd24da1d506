/*
 * Adapts a resolved NsdServiceInfo to the MulticastDnsServiceInfo interface by passing name, host
 * and port straight through to the wrapped object. No MAC address is offered: that getter always
 * returns null.
 */
package com.dortedex.acc.discovery.nsd;

import android.net.nsd.NsdServiceInfo;

import com.dortedex.acc.discovery.MulticastDnsServiceInfo;

import java.net.InetAddress;

class NsdMulticastDnsServiceInfo implements MulticastDnsServiceInfo {
    private final NsdServiceInfo nsdServiceInfo;

    NsdMulticastDnsServiceInfo(NsdServiceInfo nsdServiceInfo) {
        this.nsdServiceInfo = nsdServiceInfo;
    }

    @Override
    public String getName() {
        return nsdServiceInfo.getServiceName();
    }

    @Override
    public String getMacAddress() {
        //The MAC address is not available from NsdServiceInfo.
        return null;
    }

    @Override
    public InetAddress getAddress() {
        // Gives the host set by the resolve step; NsdDiscovery wraps only services that have been
        // resolved.
        return nsdServiceInfo.getHost();
    }

    @Override
    public int getPort() {
        return nsdServiceInfo.getPort();
    }

    @Override
    public String toString() {
        return "NsdMulticastDnsServiceInfo{" +
                "nsdServiceInfo=" + nsdServiceInfo +
                '}';
    }
}
