package com.dortedex.acc.setup.installation.dns;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.dortedex.acc.AccApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Used to get the DNS from the Android Device.
 */
public class DeviceWifiDnsProvider {

    /**
     * Get a list of DNS addresses from the android device.
     *
     * @return A list of IP Addresses. The list can be empty.
     */
    public List<String> getDnsAddresses() {
        final WifiManager wifiMgr = (WifiManager) AccApplication.getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        if (wifiMgr == null) {
            return Collections.emptyList();
        }

        final DhcpInfo wifiDhcpInfo = wifiMgr.getDhcpInfo();
        if (wifiDhcpInfo == null) {
            return Collections.emptyList();
        }

        final List<String> addresses = new ArrayList<>(2);
        // TODO DhcpInfo object is not designed for IPv6
        if (wifiDhcpInfo.dns1 != 0) {
            addresses.add(ipIntToString(wifiDhcpInfo.dns1));
        }
        if (wifiDhcpInfo.dns2 != 0) {
            addresses.add(ipIntToString(wifiDhcpInfo.dns2));
        }

        return addresses;
    }

    private static String ipIntToString(int value){
        return (value & 0xFF) + "." + ((value >> 8) & 0xFF) + "." + ((value >> 16) & 0xFF) + "." + ((value >> 24) & 0xFF);
    }

}
