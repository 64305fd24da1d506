/*
 * Chooses the address to use for a resolved JmDNS service. It prefers the first address outside
 * the 169.254 link-local range and otherwise falls back to the first address.
 */
package com.dortedex.acc.discovery.jmdns;

import com.dortedex.lib.log.AxisLog;

import java.net.InetAddress;

import javax.jmdns.ServiceInfo;

public class ServiceInfoHelper {

    private ServiceInfoHelper(){};

    public static InetAddress getInetAddress(ServiceInfo serviceInfo){
        InetAddress[] addresses = serviceInfo.getInetAddresses();

        // Follows the order of getInetAddresses, so an IPv6 address listed before an IPv4 one is
        // the one returned.
        for(InetAddress address : addresses){
            if(!address.getHostAddress().startsWith("169.254."))
                return address;
            AxisLog.d(address +", this is a link local address, trying next address!");
        }

        //Fallback, no other ips than link local. Return anything, will probably fail.
        return addresses[0];
    }

    public static String getAddress(ServiceInfo serviceInfo){
        return getInetAddress(serviceInfo).getHostAddress();
    }
}
