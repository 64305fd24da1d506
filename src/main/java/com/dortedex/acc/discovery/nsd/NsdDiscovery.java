/*
 * Finds DNS-SD services on the local network through Android's NsdManager and keeps a list of
 * those whose host and port have been resolved. start begins one browse, and each service it
 * reports is put in a FIFO queue that is drained one resolve at a time: the next resolveService
 * call is made only after the previous one reports success or failure. Each successful resolve is
 * wrapped, appended to the shared list and announced to observers. The queue, its busy flag and
 * the started flag are guarded by the instance lock, which the callback paths also take.
 */
package com.dortedex.acc.discovery.nsd;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.dortedex.acc.discovery.MulticastDnsDiscovery;
import com.dortedex.acc.discovery.MulticastDnsDiscoveryObserverHelper;
import com.dortedex.acc.discovery.MulticastDnsServiceInfo;
import com.dortedex.lib.log.AxisLog;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class NsdDiscovery implements MulticastDnsDiscovery {
    /**
     * A constant set with a single entry, shared by every instance: this discovery supports
     * observers.
     */
    public final static Set<DiscoveryCapabilities> CAPABILITIES = EnumSet.of(
            DiscoveryCapabilities.OBSERVABLE);

    private final MulticastDnsDiscoveryObserverHelper observerHelper =
            new MulticastDnsDiscoveryObserverHelper();
    private final NsdManager nsdManager;
    /**
     * Copy-on-write, so resolve callbacks can append to it while getDiscoveredDevices is copying
     * it.
     */
    private final List<MulticastDnsServiceInfo> discoveredDevices;
    private final NsdManager.DiscoveryListener discoveryListener;
    /**
     * One-shot flag, set by the first start and never cleared, so a second start on the same
     * instance throws even after stop.
     */
    private boolean hasBeenStarted = false;
    private final Queue<NsdServiceInfo> resolveQueue = new ArrayDeque<>();
    /**
     * True while a resolveService call is outstanding. It is cleared by onResolveDone on either
     * resolve outcome.
     */
    private boolean resolveInProgress = false;

    public NsdDiscovery(NsdManager nsdManager) {
        this.nsdManager = nsdManager;
        discoveredDevices = new CopyOnWriteArrayList<>();
        discoveryListener = new NsdDiscoveryListener();
    }

    public NsdDiscovery(Context context) {
        this((NsdManager) context.getSystemService(Context.NSD_SERVICE));
    }

    @Override
    public synchronized void start(String serviceType) {
        if (hasBeenStarted) {
            throw new IllegalStateException("Discovery cannot be run multiple times");
        }

        hasBeenStarted = true;
        discoveredDevices.clear();
        AxisLog.i("Starting NSD discovery, looking for " + serviceType);
        nsdManager.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, discoveryListener);
    }

    @Override
    public synchronized void stop() {
        // Stops the browse that was registered with this same listener object. The resolve queue
        // is left as it is.
        nsdManager.stopServiceDiscovery(discoveryListener);
    }

    @Override
    public synchronized List<MulticastDnsServiceInfo> getDiscoveredDevices() {
        // Returns a snapshot copy, so callers cannot change the internal list.
        return new ArrayList<>(discoveredDevices);
    }

    public void addObserver(Observer observer)  {
        observerHelper.addObserver(observer);
    }

    public void removeObserver(Observer observer) {
        observerHelper.removeObserver(observer);
    }

    private void notifyDiscoveredDevicesChange() {
        observerHelper.notifyDiscoveredDevicesChange(this);
    }

    /**
     * Starts the next resolve only when none is in flight; otherwise the head waits until
     * onResolveDone calls back here. For example, with three services found in quick succession,
     * the first is removed and resolved, the other two wait, and each completion releases one
     * more.
     */
    private synchronized void processResolveQueue() {
        if (resolveQueue.size() == 0) {
            return;
        }

        if (!resolveInProgress) {
            resolveInProgress = true;
            resolveServiceInfo(resolveQueue.remove());
        }
    }

    private synchronized void addToResolveQueue(final NsdServiceInfo serviceInfo) {
        resolveQueue.offer(serviceInfo);
        processResolveQueue();
    }

    /**
     * Both resolve outcomes must reach this method; if one did not, the busy flag would stay set
     * and every queued service would wait forever.
     */
    private synchronized void onResolveDone() {
        resolveInProgress = false;
        processResolveQueue();
    }

    private void resolveServiceInfo(NsdServiceInfo serviceInfo) {
        AxisLog.d("Resolving: " + serviceInfo);
        // A new listener is made for each resolve, and it calls back into the outer instance.
        nsdManager.resolveService(serviceInfo, new NsdResolveListener());
    }

    private class NsdDiscoveryListener implements NsdManager.DiscoveryListener {

        @Override
        public void onStartDiscoveryFailed(String serviceType, int errorCode) {
            AxisLog.e("Failed to start discovery for " + serviceType +
                    ", error code: " + errorCode);
        }

        @Override
        public void onStopDiscoveryFailed(String serviceType, int errorCode) {
            AxisLog.e("Failed to stop discovery for " + serviceType +
                    ", error code: " + errorCode);
        }

        @Override
        public void onDiscoveryStarted(String serviceType) {
            AxisLog.d("Discovery started for service type " + serviceType);
        }

        @Override
        public void onDiscoveryStopped(String serviceType) {
            AxisLog.d("Discovery stopped for service type " + serviceType);
        }

        @Override
        public void onServiceFound(NsdServiceInfo serviceInfo) {
            AxisLog.d("Service found: " + serviceInfo);
            // Found services are only queued here; their address and port become known once the
            // resolve completes.
            addToResolveQueue(serviceInfo);
        }

        @Override
        public void onServiceLost(NsdServiceInfo serviceInfo) {
            AxisLog.d("Service lost: " + serviceInfo);
        }
    }

    private class NsdResolveListener implements NsdManager.ResolveListener {

        @Override
        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
            AxisLog.e("Failed to resolve device: " + serviceInfo + ", error code: " + errorCode);
            onResolveDone();
        }

        @Override
        public void onServiceResolved(NsdServiceInfo serviceInfo) {
            AxisLog.d("Service resolved: " + serviceInfo);
            // The queue is released before the list update, so the next resolve is issued before
            // observers run.
            onResolveDone();
            discoveredDevices.add(new NsdMulticastDnsServiceInfo(serviceInfo));
            notifyDiscoveredDevicesChange();
        }
    }
}
