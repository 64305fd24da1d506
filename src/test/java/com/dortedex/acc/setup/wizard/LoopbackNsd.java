package com.dortedex.acc.setup.wizard;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNsdManager;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

/**
 * Plays the host's network service discovery (NsdManager) for one service type under
 * Robolectric: it browses mDNS on 127.0.0.1 and, on each {@link #serve()}, hands the services
 * found to the program's discovery listeners and answers its resolve requests.
 */
final class LoopbackNsd implements AutoCloseable {
    /**
     * The bare type without ".local.", used both as the NSD service type and to look up discovery
     * listeners.
     */
    private final String type;
    private final JmDNS jmdns;
    /**
     * A concurrent map, because JmDNS calls its listener on its own threads while serve reads the
     * map on the main thread.
     */
    private final Map<String, ServiceInfo> found = new ConcurrentHashMap<>();
    /**
     * Holds two kinds of key: a string made of a discovery listener and a service name, and the
     * resolve listener object itself.
     */
    private final Set<Object> served = ConcurrentHashMap.newKeySet();

    LoopbackNsd(String type) throws IOException {
        this.type = type;
        // The instance name drops every character that is not a lowercase letter, so the dots,
        // dashes and underscores of the type are removed.
        jmdns = JmDNS.create(InetAddress.getByName("127.0.0.1"), "nsd-host-" + type.replaceAll("[^a-z]", ""));
        // JmDNS browses fully qualified types, hence the ".local." suffix.
        jmdns.addServiceListener(type + ".local.", new ServiceListener() {
            @Override
            public void serviceAdded(ServiceEvent event) {
                // An added service carries no address or port yet; requesting its info leads to
                // serviceResolved, which is the only place found is filled.
                jmdns.requestServiceInfo(event.getType(), event.getName());
            }

            @Override
            public void serviceRemoved(ServiceEvent event) {
                // A service that goes away is dropped by name, so later serve calls no longer
                // report it.
                found.remove(event.getName());
            }

            @Override
            public void serviceResolved(ServiceEvent event) {
                found.put(event.getName(), event.getInfo());
            }
        });
    }

    /** Whether the browse has resolved a service of this name. */
    boolean sees(String serviceName) {
        return found.containsKey(serviceName);
    }

    /** Call on the main thread, as the host delivers NSD callbacks. */
    void serve() {
        NsdManager nsd = (NsdManager) RuntimeEnvironment.getApplication().getSystemService(Context.NSD_SERVICE);
        ShadowNsdManager shadow = shadowOf(nsd);
        // The shadow returns null rather than an empty list when nothing is registered, which
        // orEmpty turns into an empty loop.
        for (NsdManager.DiscoveryListener listener : orEmpty(shadow.getDiscoveryListeners(type))) {
            for (ServiceInfo info : found.values()) {
                // The key joins the listener's toString with the service name, so each listener
                // hears about each service once, and a service found later still reaches a
                // listener already served.
                if (served.add(listener + info.getName())) {
                    listener.onServiceFound(unresolved(info));
                }
            }
        }
        for (ServiceInfo info : found.values()) {
            // Resolve listeners are looked up with a fresh NsdServiceInfo holding only name and
            // type, the same shape given to onServiceFound.
            for (NsdManager.ResolveListener listener : orEmpty(shadow.getResolveListeners(unresolved(info)))) {
                // Each resolve listener is answered at most once, for the first service it is
                // found under.
                if (served.add(listener)) {
                    NsdServiceInfo resolved = unresolved(info);
                    // Only the first address JmDNS resolved is passed on, together with the
                    // service's port.
                    resolved.setHost(info.getInetAddresses()[0]);
                    resolved.setPort(info.getPort());
                    listener.onServiceResolved(resolved);
                }
            }
        }
    }

    private static <T> List<T> orEmpty(List<T> list) {
        return list == null ? Collections.emptyList() : list;
    }

    private NsdServiceInfo unresolved(ServiceInfo info) {
        NsdServiceInfo nsdInfo = new NsdServiceInfo();
        nsdInfo.setServiceName(info.getName());
        nsdInfo.setServiceType(type);
        return nsdInfo;
    }

    @Override
    public void close() throws IOException {
        jmdns.close();
    }
}
