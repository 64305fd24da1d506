package com.dortedex.acc.discovery;

import android.content.Context;

import com.dortedex.acc.discovery.jmdns.JmDNSDiscovery;
import com.dortedex.acc.discovery.nsd.NsdDiscovery;

import java.util.Set;

/**
 * The Class MulticastDnsDiscoveries is a singelton factory class that provides
 * instances for discovery of multicast-dns devices.
 */
public class MulticastDnsDiscoveries {

    private static final MulticastDnsDiscoveries instance = new MulticastDnsDiscoveries();

    private MulticastDnsDiscoveries() {

    }

    /**
     * Gets a static instance of discoveries.
     * 
     * @return the discoveries
     */
    public static MulticastDnsDiscoveries getInstance() {
        return instance;
    }

    /**
     * Picks a discovery that best matches the the request capabilities.
     * 
     * @param ctx
     * @param factoryCaps
     *            the capability request
     * @return a discovery
     */
    public MulticastDnsDiscovery getDiscovery(Context ctx, Set<MulticastDnsDiscovery.DiscoveryCapabilities> factoryCaps) {
        MulticastDnsDiscovery multicastDnsDiscovery;
        // NSD is tried first, so it is chosen whenever both backends cover the request. An empty
        // request always gets NSD.
        if (NsdDiscovery.CAPABILITIES.containsAll(factoryCaps)) {
            multicastDnsDiscovery = new NsdDiscovery(ctx);
        } else if (JmDNSDiscovery.CAPABILITIES.containsAll(factoryCaps)) {
            multicastDnsDiscovery = new JmDNSDiscovery();
        } else {
            // Reached only when neither backend's capability set contains every requested
            // capability.
            throw new IllegalArgumentException(
                    "Could not find discovery with requested capabilities: " + factoryCaps);
        }
        return multicastDnsDiscovery;
    }

}
