/*
 * Runs a single process-wide mDNS search through JmDNS, with all state in static fields guarded by
 * the class lock. start records the service types, takes a Wi-Fi multicast lock, creates a JmDNS
 * bound to the Wi-Fi address and registers one shared listener per type; stop undoes these steps
 * and closes JmDNS on a background thread. The listener asks for full info on each added service.
 * On resolution it files TV services in a set ordered by address and every other service under its
 * upper-case MAC. Callers poll with timeout, exists and the getters, and cancelling the
 * TaskCancellation stops the search.
 */
package com.dortedex.acc.discovery.jmdns;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.dortedex.acc.AccApplication;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

public class BonjourDiscovery {

    /**
     * Upper bound for one wait in timeoutRecheck, so pollers look at the results again at least
     * every 100 ms.
     */
    private static final long TIMEOUT_RECHECK_MILLIS = 100;
    private static final String MAC_PROPERTY = "macaddress";
    private static final String EMPTY_MAC_ADDRESS = "";

    /**
     * Length of the search window that timeout measures from startedMillis; when the window ends,
     * nothing stops the search by itself.
     */
    public static final long DISCOVERY_TIME_MILLIS = 1500;

    /**
     * Keyed by the upper-case MAC read from the service properties, so a later resolution with the
     * same MAC replaces the earlier entry.
     */
    private static Map<String, ServiceInfo> discoveredDevices = new HashMap<>();
    /**
     * Ordered and deduplicated by host address through ServiceInfoComparator, so when two TV
     * services resolve to the same address only the first one is kept.
     */
    private static Set<ServiceInfo> discoveredTvDevices = new TreeSet<>(new ServiceInfoComparator());

    private static boolean isStarted = false;
    private static long startedMillis;
    private static JmDNS jmdns;
    private static ServiceListener serviceListener;
    private static WifiManager.MulticastLock multicastLock;
    private static TaskCancellation cancellation;
    /**
     * Empty until the first start. stop walks this list to remove the listeners that start
     * registered.
     */
    private static List<String> deviceTypes = Collections.emptyList();

    public enum DeviceType {
        VIDEO_LOCAL("_axis-video._tcp.local."),
        NVR_LOCAL("_axis-nvr._tcp.local."),
        TV_LOCAL("_axis-companion-tv._tcp.local.");

        private static final List<String> allFullyQualifiedTypes;

        public final String fullyQualifiedType;

        static {
            // Collects the type string of every constant in declaration order;
            // start(TaskCancellation) uses the list to search all three types at once.
            List<String> allFullyQualifiedTypesMutable = new ArrayList<>(values().length);
            for (DeviceType deviceType : values())
                allFullyQualifiedTypesMutable.add(deviceType.fullyQualifiedType);

            allFullyQualifiedTypes = Collections.unmodifiableList(allFullyQualifiedTypesMutable);
        }

        DeviceType(String fullyQualifiedType) {
            this.fullyQualifiedType = fullyQualifiedType;
        }
    }

    static {
        AxisLog.d(BonjourDiscovery.class.getSimpleName() + " class is loaded");
    }

    /**
     * Cancelling the task passed to start stops the search; stop detaches this listener again.
     */
    private static TaskCancellation.OnCancelListener onCancelListener = new TaskCancellation.OnCancelListener() {
        @Override
        public void onCancel() {
            stop();
        }
    };

    public static synchronized void start(TaskCancellation cancel) {
        start(cancel, DeviceType.allFullyQualifiedTypes);
    }

    public static synchronized void start(TaskCancellation cancel, String deviceType) {
        start(cancel, Collections.singletonList(deviceType));
    }

    private static synchronized void start(TaskCancellation cancel, List<String> deviceTypes) {
        // A second start while running is ignored, so its types and cancellation are dropped and
        // the first caller's search goes on.
        if (isStarted) {
            AxisLog.w("Already started.");
            return;
        }

        // Stored before anything can fail, so the stop call in the catch block removes listeners
        // for these same types.
        BonjourDiscovery.deviceTypes = deviceTypes;

        AxisLog.d("Starting discovery on thread " + Thread.currentThread().getName());
        isStarted = true;
        startedMillis = System.currentTimeMillis();
        cancellation = cancel;
        cancellation.addListener(onCancelListener);

        // Results from the previous run are cleared only here, so they can still be read after
        // stop until the next start.
        discoveredDevices.clear();
        discoveredTvDevices.clear();
        try {
            acquireMulticast();

            long now = System.currentTimeMillis();
            jmdns = createJmDNS();
            for (String deviceType : BonjourDiscovery.deviceTypes)
                jmdns.addServiceListener(deviceType, getServiceListener());
            AxisLog.d("JmDNS create time is " + (System.currentTimeMillis() - now) + "ms.");
        } catch (Exception e) {
            AxisLog.w("Failed to start discovery.");
            AxisLog.exception(e);
            // stop releases the multicast lock and detaches the cancel listener, and it leaves
            // isStarted false so that start can be tried again.
            stop();
        }
    }

    public static synchronized void stop() {
        if (!isStarted) {
            AxisLog.w("Not started.");
            return;
        }

        if (jmdns != null) {
            for (String deviceType : deviceTypes)
                jmdns.removeServiceListener(deviceType, getServiceListener());
            AxisLog.v("Removed Service listener.");

            // Clearing the cached listener makes getServiceListener build a fresh one on the next
            // start.
            serviceListener = null;
            // JmDNS is closed on its own thread so that stop, which holds the class lock, does not
            // wait for it. The instance is captured when the runnable is created, so a later start
            // that assigns a new jmdns does not change which one gets closed.
            new Thread(new Runnable() {
                JmDNS jmdns = BonjourDiscovery.jmdns;

                @Override
                public void run() {
                    try {
                        long now = System.currentTimeMillis();
                        jmdns.close();
                        AxisLog.d("JmDNS close time is " + (System.currentTimeMillis() - now) + "ms.");
                    } catch (IOException e) {
                        AxisLog.w("Looks like discovery never started.");
                    }
                }
            }).start();
        }
        AxisLog.d("Stopping discovery on thread " + Thread.currentThread().getName());
        isStarted = false;
        // start sets cancellation right after setting isStarted, so it is present whenever this
        // point is reached.
        cancellation.removeListener(onCancelListener);
        cancellation = null;
        AxisLog.d("Discovery have been running for " + (System.currentTimeMillis() - startedMillis) + "ms.");

        releaseMulticast();
        AxisLog.d(String.format("Discovered cameras count: %s. Discovered TVs: %s",
                discoveredDevices.size(), discoveredTvDevices.size()));
    }

    public static synchronized boolean isDiscovering() {
        return isStarted;
    }

    public static synchronized List<String> getDeviceTypes() {
        return deviceTypes;
    }

    /**
     * Returns the time left in the search window, or 0 once stopped or past the window; for
     * example, started 400 ms ago gives 1500 - 400 = 1100.
     */
    public static synchronized long timeout() {
        if (isStarted) {
            long now = System.currentTimeMillis();
            if (now - startedMillis < DISCOVERY_TIME_MILLIS) {
                long remaining = DISCOVERY_TIME_MILLIS - (now - startedMillis);
                AxisLog.d("timeout=" + remaining);
                return remaining;
            }
        }
        return 0;
    }

    /**
     * Returns 0 as soon as every MAC from the iterator is in discoveredDevices, otherwise the same
     * remaining time as timeout(); the iterator is read only up to the first missing address.
     */
    public static long timeout(Iterator<String> requiredMacAddresses) {
        long timeout = timeout();
        if (timeout == 0)
            return 0;

        while (requiredMacAddresses.hasNext())
            if (!exists(requiredMacAddresses.next()))
                return timeout;

        AxisLog.d("All needed cameras discovered.");
        return 0;
    }

    /**
     * Example: 1100 ms remaining gives 100, and 40 ms remaining gives 40.
     */
    public static long timeoutRecheck(long timeout) {
        return timeout > TIMEOUT_RECHECK_MILLIS ? TIMEOUT_RECHECK_MILLIS : timeout;
    }

    public static synchronized boolean exists(String macAddress) {
        return discoveredDevices.containsKey(macAddress);
    }

    /**
     * Precondition: exists(macAddress) is true; otherwise the null entry is passed to
     * ServiceInfoHelper, and the address lookup throws NullPointerException.
     */
    public static synchronized String getAddress(String macAddress) {
        ServiceInfo deviceInfo = discoveredDevices.get(macAddress);
        return ServiceInfoHelper.getAddress(deviceInfo);
    }

    /**
     * Same precondition as getAddress: an unknown MAC throws NullPointerException.
     */
    public static synchronized int getPort(String macAddress) {
        ServiceInfo deviceInfo = discoveredDevices.get(macAddress);
        return deviceInfo.getPort();
    }

    /**
     * A read-only but live view, so it shows later puts and removals made by the listener.
     */
    public static synchronized Map<String, ServiceInfo> getDiscoveredDevices() {
        return Collections.unmodifiableMap(discoveredDevices);
    }

    /**
     * Returns a copy in address order, so services found later do not appear in it.
     */
    public static synchronized List<ServiceInfo> getDiscoveredTvDevices() {
        return Collections.unmodifiableList(new ArrayList<>(discoveredTvDevices));
    }

    /**
     * Matches the property name case-insensitively and upper-cases the value, so a value of
     * "ab:cd" becomes "AB:CD". Returns the empty string when the property is absent, and the
     * listener treats that as having no MAC.
     */
    public static String getMacAddress(ServiceInfo deviceInfo) {
        Enumeration<String> propertyNames = deviceInfo.getPropertyNames();
        while (propertyNames.hasMoreElements()) {
            String propertyName = propertyNames.nextElement();
            if (MAC_PROPERTY.equalsIgnoreCase(propertyName)) {
                return deviceInfo.getPropertyString(propertyName).toUpperCase(Locale.US);
            }
        }
        return EMPTY_MAC_ADDRESS;
    }

    /**
     * Binds JmDNS to the Wi-Fi address and uses that address's text form as the instance name.
     */
    private static JmDNS createJmDNS() throws IOException {
        InetAddress addr = getBindAddress();
        if (addr != null)
            return JmDNS.create(addr, addr.getHostAddress());
        return JmDNS.create();
    }

    private static InetAddress getBindAddress() throws UnknownHostException {
        String address = getIpAddress();
        InetAddress addr = InetAddress.getByName(address);
        return addr;
    }

    private static String getIpAddress() {
        Context context = AccApplication.getContext().getApplicationContext();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int ip = wifi.getConnectionInfo().getIpAddress();

        return String.format(Locale.US, "%d.%d.%d.%d",
                (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff),
                (ip >> 24 & 0xff));
    }

    private static void acquireMulticast() {
        AxisLog.d("Acquire multicast lock.");
        WifiManager wifi = (WifiManager) AccApplication.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        multicastLock = wifi.createMulticastLock("com.dortedex.acc");
        // Reference counted, so each acquire needs a matching release. Every start creates a new
        // lock object, and stop releases the latest one.
        multicastLock.setReferenceCounted(true);
        multicastLock.acquire();
    }

    /**
     * Errors are logged rather than thrown, so stop still reaches its final log line.
     */
    private static void releaseMulticast() {
        AxisLog.d("Release multicast lock.");
        try {
            long now = System.currentTimeMillis();
            multicastLock.release();
            AxisLog.d("Multicast lock release time is " + (System.currentTimeMillis() - now) + "ms.");
        } catch (Exception e) {
            AxisLog.e("Failed to release multicast lock.");
            AxisLog.exception(e);
        }
    }

    private static class ServiceInfoComparator implements Comparator<ServiceInfo> {
        @Override
        public int compare(ServiceInfo l, ServiceInfo r) {
            return ServiceInfoHelper.getAddress(l).compareTo(ServiceInfoHelper.getAddress(r));
        }
    }

    /**
     * A single listener is shared by all registered types, so stop can remove it from each type by
     * passing the same object.
     */
    private static synchronized ServiceListener getServiceListener() {
        if (serviceListener == null) {
            serviceListener = new ServiceListener() {
                @Override
                public void serviceResolved(ServiceEvent event) {
                    ServiceInfo discoveredDeviceInfo = event.getInfo();
                    String macAddress = getMacAddress(discoveredDeviceInfo);
                    synchronized (BonjourDiscovery.class) {
                        // Services are stored only while started. A TV service goes to the TV
                        // set; other services with a MAC go to the camera map.
                        if (isStarted && discoveredDeviceInfo.getType().equals(DeviceType.TV_LOCAL.fullyQualifiedType)) {
                            discoveredTvDevices.add(discoveredDeviceInfo);
                        } else if (isStarted && !EMPTY_MAC_ADDRESS.equals(macAddress)) {
                            discoveredDevices.put(macAddress, discoveredDeviceInfo);
                            // getAddress and getPort can be called here because this thread
                            // already holds the class lock they synchronize on.
                            AxisLog.v("Resolved " + macAddress + " " + getAddress(macAddress) + ":" + getPort(macAddress));
                        } else {
                            // The device is not in the discovered map, so log the resolved info directly
                            AxisLog.d("Resolved " + macAddress + " " + ServiceInfoHelper.getAddress(discoveredDeviceInfo) + ":" + discoveredDeviceInfo.getPort() + " but isn't added to the discovered list." +
                                    " Mac address was either null or the Discovery have stopped.");
                        }
                    }
                }

                @Override
                public void serviceRemoved(ServiceEvent event) {
                    // Cameras are removed by MAC. TVs are removed by service name, and since their
                    // set is ordered by address, finding them means scanning the whole set.
                    String deviceAddress = getMacAddress(event.getInfo());
                    synchronized (BonjourDiscovery.class) {
                        discoveredDevices.remove(deviceAddress);
                        String name = event.getInfo().getName();
                        Iterator<ServiceInfo> iterator = discoveredTvDevices.iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next().getName().equals(name)) {
                                iterator.remove();
                            }
                        }
                    }
                }

                @Override
                public void serviceAdded(ServiceEvent event) {
                    String type = event.getType();
                    String name = event.getName();

                    synchronized (BonjourDiscovery.class) {
                        // Asks JmDNS to resolve the service, and the full info comes back later
                        // through serviceResolved.
                        jmdns.requestServiceInfo(type, name);
                    }
                }
            };
        }
        return serviceListener;
    }
}
