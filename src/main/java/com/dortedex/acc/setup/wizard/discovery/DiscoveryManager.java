/*
 * Runs a timed multicast DNS browse for one service type and returns the services found as a map.
 * Each public method picks a service type and a capability set, delegates to
 * discoverDevicesForTypeAsync, and re-keys the resulting list: video devices by MAC address, NVRs
 * by host address. The private flow starts discovery on a background thread, waits
 * discoveryDurationMillis, stops discovery and reads the collected devices. Both cancellation
 * mechanisms feed one merged token that governs the start, the wait and the continuations.
 */
package com.dortedex.acc.setup.wizard.discovery;

import android.content.Context;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.discovery.MulticastDnsDiscoveries;
import com.dortedex.acc.discovery.MulticastDnsDiscovery;
import com.dortedex.acc.discovery.MulticastDnsServiceInfo;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public class DiscoveryManager {

    private static final String DISCOVERY_TYPE_AXIS_VIDEO = "_axis-video._tcp";
    private static final String DISCOVERY_TYPE_AXIS_NVR = "_axis-nvr._tcp";

    /**
     * Video devices need MAC determination because their results are keyed by MAC address; NVRs
     * are keyed by address and ask for no capabilities.
     */
    private static final Set<MulticastDnsDiscovery.DiscoveryCapabilities> DISCOVERY_CAPABILITIES_AXIS_VIDEO = EnumSet.of(
            MulticastDnsDiscovery.DiscoveryCapabilities.DETERMINE_MAC_ADDRESS);
    private static final Set<MulticastDnsDiscovery.DiscoveryCapabilities> DISCOVERY_CAPABILITIES_AXIS_NVR = Collections.emptySet();

    private MulticastDnsDiscoveries multicastDnsDiscoveries;

    public DiscoveryManager() {
        this(MulticastDnsDiscoveries.getInstance());
    }

    public DiscoveryManager(MulticastDnsDiscoveries multicastDnsDiscoveries) {
        this.multicastDnsDiscoveries = multicastDnsDiscoveries;
    }

    public Task<Map<String, MulticastDnsServiceInfo>> discoverVideoDevicesOnNetworkAsync(Context context,
                                                                                         TaskCancellation cancellation,
                                                                                         CancellationToken cancellationToken,
                                                                                         long discoveryDurationMillis) {
        return discoverDevicesForTypeAsync(context, DISCOVERY_TYPE_AXIS_VIDEO, DISCOVERY_CAPABILITIES_AXIS_VIDEO, cancellationToken, cancellation, discoveryDurationMillis)
                .onSuccess(new Continuation<List<MulticastDnsServiceInfo>, Map<String, MulticastDnsServiceInfo>>() {
                    @Override
                    public Map<String, MulticastDnsServiceInfo> then(Task<List<MulticastDnsServiceInfo>> task) {
                        // Devices reporting the same MAC collapse into one entry, the last one in
                        // the list.
                        HashMap<String, MulticastDnsServiceInfo> discoveredVideoDevices = new HashMap<>(task.getResult().size());
                        for (MulticastDnsServiceInfo devices : task.getResult()) {
                            discoveredVideoDevices.put(devices.getMacAddress(), devices);
                        }
                        return discoveredVideoDevices;
                    }
                });
    }

    public Task<Map<String, MulticastDnsServiceInfo>> discoverAxisNvrOnNetwork(Context context,
                                                                               TaskCancellation cancellation,
                                                                               CancellationToken cancellationToken,
                                                                               long discoveryDurationMillis) {
        return discoverDevicesForTypeAsync(context, DISCOVERY_TYPE_AXIS_NVR, DISCOVERY_CAPABILITIES_AXIS_NVR, cancellationToken, cancellation, discoveryDurationMillis)
                .onSuccess(new Continuation<List<MulticastDnsServiceInfo>, Map<String, MulticastDnsServiceInfo>>() {
                    @Override
                    public Map<String, MulticastDnsServiceInfo> then(Task<List<MulticastDnsServiceInfo>> task) {
                        // Services sharing a host address collapse into one entry, the last one in
                        // the list.
                        HashMap<String, MulticastDnsServiceInfo> discoveredVideoDevices = new HashMap<>(task.getResult().size());
                        for (MulticastDnsServiceInfo devices : task.getResult()) {
                            discoveredVideoDevices.put(devices.getAddress().getHostAddress(), devices);
                        }
                        return discoveredVideoDevices;
                    }
                });
    }

    private Task<List<MulticastDnsServiceInfo>> discoverDevicesForTypeAsync(final Context context,
                                                                            final String type,
                                                                            final Set<MulticastDnsDiscovery.DiscoveryCapabilities> capabilities,
                                                                            final CancellationToken cancellationToken,
                                                                            final TaskCancellation cancellation,
                                                                            final long discoveryDurationMillis) {

        // A single merged token lets either the TaskCancellation or the CancellationToken stop
        // every step below.
        final CancellationToken ct = aggregateCancellationMechanisms(cancellation, cancellationToken);
        final MulticastDnsDiscovery discovery = multicastDnsDiscoveries.getDiscovery(context, capabilities);
        // If the token is already cancelled, the task is cancelled and discovery never starts.
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                discovery.start(type);
                return null;
            }
        }, ct)
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        // The wait is the discovery window; services are collected while it runs.
                        return Task.delay(discoveryDurationMillis, ct).continueWithTask(new Continuation<Void, Task<Void>>() {
                            @Override
                            public Task<Void> then(Task<Void> delayTask) {
                                // On cancellation or fault the next onSuccessTask is skipped, so
                                // discovery is stopped here instead; returning delayTask passes
                                // the cancellation or error on.
                                if (delayTask.isCancelled() || delayTask.isFaulted()) {
                                    discovery.stop();
                                }
                                return delayTask;
                            }
                        });
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<List<MulticastDnsServiceInfo>>>() {
                    @Override
                    public Task<List<MulticastDnsServiceInfo>> then(Task<Void> task) {
                        // Stopping before reading means the returned list covers only the timed
                        // window.
                        discovery.stop();
                        return Task.forResult(discovery.getDiscoveredDevices());
                    }
                });
    }

    /**
     * Returns a fresh token cancelled by whichever source fires first; both registrations stay in
     * place after the discovery finishes.
     */
    private CancellationToken aggregateCancellationMechanisms(TaskCancellation cancellation,
                                                              final CancellationToken cancellationToken) {
        final CancellationTokenSource cts = new CancellationTokenSource();
        cancellation.addListener(new TaskCancellation.OnCancelListener() {
            @Override
            public void onCancel() {
                cts.cancel();
            }
        });
        cancellationToken.register(new Runnable() {
            @Override
            public void run() {
                cts.cancel();
            }
        });

        return cts.getToken();
    }
}
