/*
 * Adapts the static BonjourDiscovery to the MulticastDnsDiscovery interface, allowing one search
 * per instance. It offers only MAC-address determination and no observer support. Each
 * getDiscoveredDevices call wraps every discovered ServiceInfo in a new
 * JmDNSMulticastDnsServiceInfo. Because the search is shared, stop ends whatever BonjourDiscovery
 * search is running, even one started by another caller.
 */
package com.dortedex.acc.discovery.jmdns;

import com.dortedex.acc.discovery.MulticastDnsDiscovery;
import com.dortedex.acc.discovery.MulticastDnsServiceInfo;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.jmdns.ServiceInfo;

public class JmDNSDiscovery implements MulticastDnsDiscovery {

    private static final String SERVICE_TYPE_SUFFIX = ".local.";
    public static final Set<DiscoveryCapabilities> CAPABILITIES =
            EnumSet.of(DiscoveryCapabilities.DETERMINE_MAC_ADDRESS);

    private boolean hasBeenStarted = false;

    @Override
    public synchronized void start(String type) {
        // hasBeenStarted is never reset, so calling start again on the same instance throws even
        // after stop; use a new instance instead.
        if (hasBeenStarted) {
            throw new IllegalStateException("Discovery cannot be run multiple times");
        }
        hasBeenStarted = true;
        // Example: "_http._tcp" becomes "_http._tcp.local.", the full type form JmDNS listens for.
        if (!type.endsWith(SERVICE_TYPE_SUFFIX)) {
            String newType = type + SERVICE_TYPE_SUFFIX;
            AxisLog.d("Changing device type from '" + type + "' to '" + newType +
                    "' to be compatible with jmdns");
            type = newType;
        }
        AxisLog.i("Starting jmdns discovery, looking for " + type);
        // If a search is already running, BonjourDiscovery ignores this call, and results come
        // from the types of that earlier search.
        BonjourDiscovery.start(new TaskCancellation(), type);
    }

    @Override
    public synchronized void stop() {
        AxisLog.d("Stopping jmdns discovery");
        BonjourDiscovery.stop();
    }

    @Override
    public synchronized List<MulticastDnsServiceInfo> getDiscoveredDevices() {
        Collection<ServiceInfo> serviceInfos = BonjourDiscovery.getDiscoveredDevices().values();
        List<MulticastDnsServiceInfo> list = new ArrayList<>(serviceInfos.size());
        for (ServiceInfo serviceInfo : serviceInfos) {
            MulticastDnsServiceInfo info = toServiceInfo(serviceInfo);
            list.add(info);
        }
        return list;
    }

    @Override
    public void addObserver(Observer observer) {
        AxisLog.w(getClass().getCanonicalName() +
                " does not support the observable capability");
    }

    @Override
    public void removeObserver(Observer observer) {
        AxisLog.w(getClass().getCanonicalName() +
                " does not support the observable capability");
    }

    private static MulticastDnsServiceInfo toServiceInfo(final ServiceInfo serviceInfo) {
        return new JmDNSMulticastDnsServiceInfo(serviceInfo);
    }

}
