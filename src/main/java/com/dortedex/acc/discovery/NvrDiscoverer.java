/*
 * Runs one timed NVR search on the shared static BonjourDiscovery and keeps a snapshot of what it
 * finds. start searches only the NVR service type and posts endDiscoverRunnable to end the search
 * after two seconds. stop ends it early, but only when the running search includes the NVR type.
 * While isRunningDiscover is true, each getDiscoveredDevices call refreshes the snapshot from
 * BonjourDiscovery; after that it returns the snapshot taken just before stopping.
 */
package com.dortedex.acc.discovery;

import android.os.Handler;

import com.dortedex.acc.discovery.jmdns.BonjourDiscovery;
import com.dortedex.lib.analytics.DataAnalyticsManager;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import java.net.Inet4Address;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.jmdns.ServiceInfo;

/**
 * Wrapper class for discovering NVR in the network
 */
public class NvrDiscoverer {
    private static final long DISCOVER_TIME_MILLIS = 2000L;
    private static final String BONJOUR_NVR_DEVICE_TYPE =
            BonjourDiscovery.DeviceType.NVR_LOCAL.fullyQualifiedType;

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates
     * this object, and endDiscoverRunnable runs on that thread.
     */
    private Handler handler = new Handler();
    private List<NvrDiscoveredDevice> currentDiscoveredDevices = new ArrayList<>();
    private boolean isRunningDiscover;

    public void start() {
        // If any search is already running, including one started elsewhere, nothing happens: the
        // old snapshot is kept and no timer is posted.
        if(!BonjourDiscovery.isDiscovering()) {
            currentDiscoveredDevices.clear();
            isRunningDiscover = true;
            BonjourDiscovery.start(new TaskCancellation(), BONJOUR_NVR_DEVICE_TYPE);
            handler.postDelayed(endDiscoverRunnable, DISCOVER_TIME_MILLIS);
        }
    }

    public void stop() {
        if(BonjourDiscovery.isDiscovering() &&
                BonjourDiscovery.getDeviceTypes().contains(BONJOUR_NVR_DEVICE_TYPE)) {
            // Removing the pending runnable keeps it from calling stopDiscover a second time
            // later.
            handler.removeCallbacks(endDiscoverRunnable);
            stopDiscover();
        }
    }

    public List<NvrDiscoveredDevice> getDiscoveredDevices() {
        updateCurrentDiscoveredDevices();
        return new ArrayList<>(currentDiscoveredDevices);
    }

    private void stopDiscover() {
        if (isRunningDiscover) {
            // The snapshot must be taken before isRunningDiscover is cleared, because
            // updateCurrentDiscoveredDevices returns without doing anything once the flag is
            // false.
            updateCurrentDiscoveredDevices();
            isRunningDiscover = false;
            BonjourDiscovery.stop();
        }
    }

    private void updateCurrentDiscoveredDevices() {
        if (!isRunningDiscover) {
            return;
        }

        // Keys are upper-case MAC addresses. The list is rebuilt from scratch on each call, so
        // services that BonjourDiscovery has removed also drop out here.
        Map<String, ServiceInfo> discoveredDevices = BonjourDiscovery.getDiscoveredDevices();
        currentDiscoveredDevices.clear();
        for (Map.Entry<String, ServiceInfo> entry: discoveredDevices.entrySet()) {
            ServiceInfo serviceInfo = entry.getValue();
            String macAddress = entry.getKey();

            if (serviceInfo != null) {
                Inet4Address[] inet4Addresses = serviceInfo.getInet4Addresses();
                if (inet4Addresses == null || inet4Addresses.length == 0) {
                    String error = "No IPv4 address found for NVR - ignoring it.";
                    AxisLog.d(error);
                    DataAnalyticsManager.getInstance().logNonFatalError(new Throwable("NVR has no IPv4 address"));
                    continue;
                }
                // Only the first IPv4 address is kept as the host, together with the service port.
                currentDiscoveredDevices.add(new NvrDiscoveredDevice(macAddress,
                        inet4Addresses[0].getHostAddress(), serviceInfo.getPort()));
            }
        }
    }

    /**
     * Runs two seconds after start on the handler's thread, stopping the search and fixing the
     * final snapshot.
     */
    private Runnable endDiscoverRunnable = new Runnable() {
        @Override
        public void run() {
            stopDiscover();
            AxisLog.d("Found this nbr of NVR devices:" + currentDiscoveredDevices.size());
        }
    };

    public static class NvrDiscoveredDevice {
        private String macAddress;
        private String host;
        private int port;

        private NvrDiscoveredDevice(String macAddress, String host, int port) {
            this.macAddress = macAddress;
            this.host = host;
            this.port = port;
        }

        public String getMacAddress() {
            return macAddress;
        }

        public String getHost() {
            return host;
        }

        public int getPort() {
            return port;
        }
    }


}
