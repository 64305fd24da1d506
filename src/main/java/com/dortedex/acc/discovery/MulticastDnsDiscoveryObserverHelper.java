/*
 * Keeps one discovery's observers and calls each one back, in registration order, when that
 * discovery's devices change.
 */
package com.dortedex.acc.discovery;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps a discovery's observers and tells them of changes.
 */
public class MulticastDnsDiscoveryObserverHelper {

    /**
     * Copy-on-write, so notifying walks a snapshot that observers added or removed during a
     * callback cannot disturb.
     */
    private final CopyOnWriteArrayList<MulticastDnsDiscovery.Observer> observers = new CopyOnWriteArrayList<>();

    public void addObserver(MulticastDnsDiscovery.Observer observer) {
        // Adding the same observer twice still notifies it only once.
        observers.addIfAbsent(observer);
    }

    public void removeObserver(MulticastDnsDiscovery.Observer observer) {
        observers.remove(observer);
    }

    public void notifyDiscoveredDevicesChange(MulticastDnsDiscovery discovery) {
        for (MulticastDnsDiscovery.Observer observer : observers) {
            observer.onDiscoveredDevicesChanged(discovery);
        }
    }
}
