package com.dortedex.acc.discovery;

import java.util.List;

/**
 * A browse for one DNS-SD service type on the local network.
 */
public interface MulticastDnsDiscovery {

    /**
     * What a discovery can do beyond browsing.
     */
    enum DiscoveryCapabilities {
        /** Tells observers when the discovered devices change. */
        OBSERVABLE,
        /** Gives each discovered device's MAC address. */
        DETERMINE_MAC_ADDRESS
    }

    /**
     * Told when the discovered devices change.
     */
    interface Observer {
        void onDiscoveredDevicesChanged(MulticastDnsDiscovery discovery);
    }

    void start(String type);

    void stop();

    List<MulticastDnsServiceInfo> getDiscoveredDevices();

    void addObserver(Observer observer);

    void removeObserver(Observer observer);
}
