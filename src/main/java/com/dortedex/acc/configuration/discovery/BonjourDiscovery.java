/*
 * Finds cameras of one zeroconf service type with JmDNS for a fixed time window. start() takes a
 * multicast lock on Wi-Fi, binds JmDNS, and posts a timeout. When the timeout fires, every
 * listener gets onFinish with a snapshot of the found devices, and then stop() runs. stop()
 * cancels the timeout, closes JmDNS on a background thread, releases the lock and calls onStop on
 * each listener. Resolved services are kept by MAC address under the class lock. A
 * TaskCancellation can also end the discovery early by calling stop().
 */
package com.dortedex.acc.configuration.discovery;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.lib.log.AxisLog;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

public class BonjourDiscovery {

    /**
     * Camera specific device type for zeroconf.
     */
    private static final String VIDEO_LOCAL_DEVICE_TYPE = "_axis-video._tcp.local.";

    /**
     * Default time the discovery runs before it is stopped.
     */
    private static final long DISCOVERY_TIME_MILLIS = 2000;

    /**
     * Used to measure and give indication on start and end boundaries.
     */
    private long startedMillis;

    /**
     * This flag guards start/stop pairing, and it also controls whether resolved services are
     * still recorded.
     */
    private boolean isStarted;

    /**
     * Already discovered devices.
     */
    private Map<String, ServiceInfo> discoveredDevices;

    /**
     * The application context is stored instead of the passed one, so an Activity handed in is not
     * kept alive by this object.
     */
    private Context context;

    /**
     * ZeroConf entry point.
     */
    private JmDNS jmdns;

    /**
     * Needed to get notified when devices is discovered.
     */
    private ServiceListener serviceListener;

    private List<DiscoveryListener> listeners;

    /**
     * Mac address used to denote empty field.
     */
    private final String EMPTY_MAC_ADDRESS = "";

    /**
     * init() creates it with no Looper argument, so it belongs to the constructing thread's
     * Looper. The timeout runnable runs on that thread.
     */
    private Handler handler;

    private Runnable onDiscoveryTimout;

    private long timeToDiscover;

    private WifiManager.MulticastLock multicastLock;

    /**
     * Cancellation to stop discovery.
     */
    private TaskCancellation taskCancellation;

    private TaskCancellation.OnCancelListener onCancelListener;

    public BonjourDiscovery(Context context, TaskCancellation taskCancellation) {
        this.context = context.getApplicationContext();
        this.taskCancellation = taskCancellation;
        init();
    }

    private void acquireMulticast() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Off Wi-Fi no multicast lock is taken, and multicastLock keeps whatever value it had
        // before.
        if (connectivityManager == null || connectivityManager.getActiveNetworkInfo().getType() != ConnectivityManager.TYPE_WIFI) {
            // Only acquire multicast lock if we are on a WIFI connection.
            return;
        }
        AxisLog.d("Acquire multicast lock.");
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            multicastLock = wifi.createMulticastLock("com.dortedex.acc");
            // With reference counting, each acquire needs its own release. releaseMulticast calls
            // release once per stop.
            multicastLock.setReferenceCounted(true);
            multicastLock.acquire();
        }
    }

    private JmDNS createJmDNS() throws IOException {
        InetAddress inetAddress = getInetAddress();
        if (inetAddress != null) {
            // The chosen address doubles as the JmDNS host name.
            return JmDNS.create(inetAddress, inetAddress.getHostAddress());
        } else {
            // Bind to all interfaces.
            return JmDNS.create();
        }
    }

    private InetAddress getInetAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                List<InetAddress> addrs = Collections.list(networkInterface.getInetAddresses());
                if (networkInterface.isUp()) {
                    for (InetAddress inetAddress : addrs) {
                        // This returns the first address that is neither loopback nor IPv6, taken
                        // from the first interface that is up. For example, an interface that has
                        // an IPv6 and an IPv4 address yields the IPv4 one. If no interface
                        // qualifies, the result is null and JmDNS binds to all interfaces.
                        if (inetAddress.isLoopbackAddress() == false && !(inetAddress instanceof Inet6Address)) {
                            return inetAddress;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            AxisLog.e("Error fetching ip address.", e);
        }
        return null;
    }

    private ServiceListener getServiceListener() {
        if (serviceListener == null) {
            serviceListener = new ServiceListener() {
                @Override
                public void serviceAdded(ServiceEvent event) {
                    String type = event.getType();
                    String name = event.getName();
                    synchronized (BonjourDiscovery.class) {
                        // Only the name and type are known at this point. Asking for the service
                        // info starts resolution, and the details arrive later in serviceResolved.
                        jmdns.requestServiceInfo(type, name);
                    }
                }

                @Override
                public void serviceRemoved(ServiceEvent event) {
                    String macAddress = getMacAddress(event.getInfo());
                    synchronized (BonjourDiscovery.class) {
                        // A removal whose info has no MAC property looks up the EMPTY_MAC_ADDRESS
                        // key, and serviceResolved never stores that key.
                        discoveredDevices.remove(macAddress);
                    }
                }

                @Override
                public void serviceResolved(ServiceEvent event) {
                    ServiceInfo info = event.getInfo();
                    String macAddress = getMacAddress(info);
                    synchronized (BonjourDiscovery.class) {
                        // Entries are keyed by MAC, so a device resolved twice keeps only its
                        // latest ServiceInfo. Resolutions that arrive after stop(), or that have
                        // no MAC, are not stored.
                        if (isStarted && !EMPTY_MAC_ADDRESS.equals(macAddress)) {
                            discoveredDevices.put(macAddress, info);
                            AxisLog.v("Resolved " + macAddress + " " + getIpAddress(macAddress) + ":" + getPort(macAddress));
                        } else {
                            // The device is not in the discovered list, so its details are read from the event.
                            AxisLog.d("Resolved " + macAddress + " " + DiscoveryUtils.getIPAddress(info) + ":" + info.getPort() + " but isn't added to the discovered list. Mac address was either null or the Discovery have stopped.");
                        }
                    }
                }
            };
        }
        return serviceListener;
    }

    /**
     * Creating the runnables once keeps the same instances for the whole object, which lets stop()
     * remove the timeout with removeCallbacks and lets the cancel listener be removed by identity.
     */
    private void init() {
        listeners = new ArrayList<>();
        timeToDiscover = DISCOVERY_TIME_MILLIS;
        discoveredDevices = new HashMap<>();
        handler = new Handler();
        onDiscoveryTimout = new Runnable() {
            @Override
            public void run() {
                for (DiscoveryListener discoveryListener : listeners) {
                    discoveryListener.onFinish(getDiscoveredDevices());
                }
                // Listeners therefore get onFinish first and then onStop from inside stop().
                stop();
            }
        };
        onCancelListener = new TaskCancellation.OnCancelListener() {
            @Override
            public void onCancel() {
                stop();
            }
        };
    }

    private void releaseMulticast() {
        if (multicastLock != null) {
            AxisLog.d("Release multicast lock.");
            try {
                long multicastReleaseTime = System.currentTimeMillis();
                multicastLock.release();
                AxisLog.d("Multicast lock release time is " + (System.currentTimeMillis() - multicastReleaseTime) + "ms.");
            } catch (Exception e) {
                AxisLog.e("Failed to release multicast lock.", e);
            }
        }
    }

    public boolean exists(String macAddress) {
        synchronized (BonjourDiscovery.class) {
            return discoveredDevices.containsKey(macAddress);
        }
    }

    public Map<String, ServiceInfo> getDiscoveredDevices() {
        synchronized (BonjourDiscovery.class) {
            // The map is copied before it is wrapped, so the caller gets a snapshot that later
            // resolutions and removals do not change.
            return Collections.unmodifiableMap(new HashMap<>(discoveredDevices));
        }
    }

    /**
     * The caller must pass a MAC that exists() reports; the lookup is done without the class lock.
     */
    public String getIpAddress(String macAddress) {
        return DiscoveryUtils.getIPAddress(discoveredDevices.get(macAddress));
    }

    /**
     * Used to retrieve the Mac Address from the ServiceInfo object. Devices referate to each others with Mac Address.
     *
     * @param info ServiceInfo object containing device info from discovery.
     * @return the Mac Address of the device or an empty string if no Mac Address is specified
     */
    public String getMacAddress(ServiceInfo info) {
        Enumeration<String> properties = info.getPropertyNames();

        String property;
        while (properties.hasMoreElements()) {
            property = properties.nextElement();
            // The property name is matched ignoring case, so for example "MacAddress" is accepted
            // too.
            if ("macaddress".equalsIgnoreCase(property)) {
                return info.getPropertyString(property);
            }
        }
        return EMPTY_MAC_ADDRESS;
    }

    public int getPort(String macAddress) {
        // The MAC must already be in discoveredDevices; an unknown MAC leaves get() returning null
        // before getPort is called.
        return discoveredDevices.get(macAddress).getPort();
    }

    public boolean registerListener(DiscoveryListener discoveryListener) {
        return listeners.add(discoveryListener);
    }

    public void removeAllListeners() {
        listeners.clear();
    }

    public boolean removeListeners(DiscoveryListener discoveryListener) {
        return listeners.remove(discoveryListener);
    }

    /**
     * Needs android.permission.CHANGE_WIFI_MULTICAST_STATE to run.
     */
    public void start() {
        if (isStarted) {
            AxisLog.w("Already started.");
            return;
        }
        AxisLog.d("Starting discovery on thread " + Thread.currentThread().getName());
        // The flag and start time are set before any work, so the catch block's stop() sees a
        // started discovery and undoes what was done.
        isStarted = true;
        startedMillis = System.currentTimeMillis();
        // An already cancelled TaskCancellation calls onCancel, and so stop(), at once.
        taskCancellation.addListener(onCancelListener);

        discoveredDevices.clear();
        try {

            acquireMulticast();

            long createJmDnsTime = System.currentTimeMillis();

            jmdns = createJmDNS();
            jmdns.addServiceListener(VIDEO_LOCAL_DEVICE_TYPE, getServiceListener());

            AxisLog.d(" JmDNS create time is " + (System.currentTimeMillis() - createJmDnsTime) + "ms. ");

            // After timeToDiscover, which is 2000 ms unless start(long) set it, the timeout
            // delivers onFinish and stops.
            handler.postDelayed(onDiscoveryTimout, timeToDiscover);
        } catch (Exception e) {
            AxisLog.w("Failed to start discovery.");
            AxisLog.exception(e);
            // stop() releases any multicast lock taken, removes the cancel listener and notifies
            // onStop, so listeners still hear of a failed start.
            stop();
        }
    }

    public void start(long timeToDiscover) {
        this.timeToDiscover = timeToDiscover;
        start();
    }

    public void stop() {
        if (!isStarted) {
            AxisLog.w("Not started.");
            return;
        }
        // A manual or cancelled stop must not later fire onFinish from the pending timeout.
        handler.removeCallbacks(onDiscoveryTimout);

        if (jmdns != null) {
            // The listener has to be removed with the same instance that was added before the
            // field is cleared. The next start then gets a fresh listener from getServiceListener.
            jmdns.removeServiceListener(VIDEO_LOCAL_DEVICE_TYPE, getServiceListener());
            AxisLog.v("Removed Service listener.");
            serviceListener = null; // Release the reference to inner class to allow GC
            final JmDNS closingJmdns = jmdns;
            // Closing JmDNS runs on its own thread, so stop() returns without waiting for the
            // close.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        long closeTime = System.currentTimeMillis();
                        closingJmdns.close();
                        AxisLog.d("JmDNS close time is " + (System.currentTimeMillis() - closeTime) + "ms.");
                    } catch (IOException e) {
                        AxisLog.w("Looks like discovery never started.");
                    }
                }
            }).start();
        }

        AxisLog.d("Stopping discovery on thread " + Thread.currentThread().getName());
        isStarted = false;
        taskCancellation.removeListener(onCancelListener);
        AxisLog.d("Discovery have been running for " + (System.currentTimeMillis() - startedMillis) + "ms.");

        releaseMulticast();

        AxisLog.d("Discovered cameras count " + discoveredDevices.size());

        for (DiscoveryListener discoveryListener : listeners) {
            discoveryListener.onStop();
        }
    }

    /**
     * This measures against DISCOVERY_TIME_MILLIS, not timeToDiscover. Started 500 ms ago gives
     * 2000 - 500 = 1500. At or past 2000 ms, or when not started, it gives 0.
     */
    public long timeout() {
        long timeout = 0;
        if (isStarted) {
            long now = System.currentTimeMillis();
            if (now - startedMillis < DISCOVERY_TIME_MILLIS) {
                timeout = DISCOVERY_TIME_MILLIS - (now - startedMillis);
                AxisLog.d("timeout=" + timeout);
            }
        }
        return timeout;
    }

    /**
     * This returns 0 once every given MAC is found or the window is over, and otherwise the
     * remaining time. For example, with two MACs where the second is missing, 800 ms after start
     * it returns 1200. An empty iterator returns 0.
     */
    public long timeout(Iterator<String> macAddresses) {
        long timeout = timeout();
        if (timeout == 0) {
            return 0;
        }

        while (macAddresses.hasNext()) {
            if (!exists(macAddresses.next())) {
                return timeout;
            }
        }

        AxisLog.d("All needed cameras discovered.");
        return 0;
    }

    /**
     * This caps a wait at 100 ms so a caller polls again soon: 1200 becomes 100, and 40 stays 40.
     */
    public long timeoutRecheck(long timeout) {
        if (timeout > 100) {
            timeout = 100;
        }
        return timeout;
    }
}
