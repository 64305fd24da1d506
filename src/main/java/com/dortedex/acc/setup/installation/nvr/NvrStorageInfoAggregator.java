/*
 * Finds which cameras being set up are plugged into an NVR's switch and adds NVR storage info to
 * their configurations. addNvrStorageInfoAsync picks the first NVR and asks it for its discovered
 * devices through getDevicesConnectedToSwitchAsync, which keeps those whose interface starts with
 * SWITCH. For each of these whose MAC address is a key in the configuration map, it adds storage
 * info built from that NVR's address, port, credentials and serial number. The map passed in is
 * changed in place and returned as the task result.
 */
package com.dortedex.acc.setup.installation.nvr;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.setup.wizard.data.SetupDeviceConfiguration;
import com.dortedex.acc.setup.wizard.data.UiStorageInfo;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.nvr.system.NvrDiscoveredDeviceResponse;
import com.dortedex.lib.vapix3.nvr.system.NvrSystemClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

/** This class will get a list of the installed devices and add the configuration to it for NVR-connected cameras.
 */
public class NvrStorageInfoAggregator
{
    /**
     * Created with the instance and used for the device list request; no constructor replaces it.
     */
    private NvrSystemClient nvrClient = new NvrSystemClient();

    /**
     * Adds NVR storage info to the configurations of the devices connected to the first NVR.
     * @param cancellationToken set if the process should be interrupted
     * @return the given device configurations, with NVR storage info added where applicable
     */
    public Task<Map<String, SetupDeviceConfiguration>> addNvrStorageInfoAsync(final Collection<VapixDevice> nvrDevices, final Map<String, SetupDeviceConfiguration> deviceConfigurations, final CancellationToken cancellationToken)
    {
        // With no NVRs the map is returned at once, unchanged, as an already completed task.
        if (nvrDevices.isEmpty()) {
            AxisLog.w("No NVR configuration supplied, cannot contact NVR for storage info");
            return Task.forResult(deviceConfigurations);
        }

        // The work runs on a background thread because it blocks on waitForCompletion below. If
        // the token is already cancelled when the task starts, the returned task is cancelled.
        return Task.callInBackground(new Callable<Map<String, SetupDeviceConfiguration>>() {
            @Override
            public Map<String, SetupDeviceConfiguration> call() throws Exception {

                AxisLog.d("Adding NVR storage information to cameras");

                // Only the first NVR in iteration order is queried; any other entries of
                // nvrDevices are ignored.
                VapixDevice firstNvrDevice = nvrDevices.iterator().next(); // assume there's only one nvr.

                Task<Collection<NvrDiscoveredDeviceResponse>> getConnectedDevicesTask = getDevicesConnectedToSwitchAsync(firstNvrDevice, cancellationToken);
                // Blocks this background thread until the request and its filtering finish.
                // getDevicesConnectedToSwitchAsync maps faults and cancellation to an empty list,
                // in which case the loop below adds nothing.
                getConnectedDevicesTask.waitForCompletion();
                if (getConnectedDevicesTask.isFaulted()) {
                    AxisLog.w("Could not connect to the NVR to get connected devices.");
                    return deviceConfigurations;
                }

                Collection<NvrDiscoveredDeviceResponse> connectedDevices = getConnectedDevicesTask.getResult();
                AxisLog.d("Found " + connectedDevices.size()+" devices connected to the NVR");

                for (NvrDiscoveredDeviceResponse nvrDiscoveredDevice: connectedDevices) {
                    String mac = nvrDiscoveredDevice.getMacAddress();
                    // Discovered devices are matched to configurations by MAC address as the map
                    // key. Example: if the NVR reports MACs X and Y and the map holds keys X and
                    // Z, only X's configuration gains storage info, and Z is left as it was.
                    if (deviceConfigurations.containsKey(mac)) {
                        SetupDeviceConfiguration sdc = deviceConfigurations.get(mac);
                        // Every storage info added here points at the same first NVR, with its
                        // address, port, username, password and serial number.
                        sdc.addStorageInfo(UiStorageInfo.createNvrStorageInfo("0",
                                                                              firstNvrDevice.getAddress(),
                                                                              firstNvrDevice.getPort(),
                                                                              firstNvrDevice.getUsername(),
                                                                              firstNvrDevice.getPassword(),
                                                                              firstNvrDevice.getSerialNumber()));
                    }
                }
                return deviceConfigurations;
            }
        }, cancellationToken);
    }

    /**
     * Get the devices connected to the nvr user is currently installing for.
     * @param nvrDevice the nvr to ask for its connected devices
     * @param cancellationToken The request to the nvr can be cancelled by using this token
     *
     * @return Collection of NvrDiscoveredDeviceResponse objects of discovered devices by the nvr.
     */
    private Task<Collection<NvrDiscoveredDeviceResponse>> getDevicesConnectedToSwitchAsync(VapixDevice nvrDevice, final CancellationToken cancellationToken) {

        // Example of the two steps: a list with interfaces SWITCH1 and eth0 becomes a list holding
        // only the SWITCH1 device. If the request faults or is cancelled, the second step logs it
        // and yields an empty list, so the returned task completes normally.
        return nvrClient.getDeviceListAsync(nvrDevice, cancellationToken)
                .onSuccess(new Continuation<Collection<NvrDiscoveredDeviceResponse>, Collection<NvrDiscoveredDeviceResponse>>() {
                    @Override
                    public Collection<NvrDiscoveredDeviceResponse> then(Task<Collection<NvrDiscoveredDeviceResponse>> task) {
                        List<NvrDiscoveredDeviceResponse> nvrDevicesConnectedToSwitch = new ArrayList<>();
                        Collection<NvrDiscoveredDeviceResponse> nvrDevices = task.getResult();
                        for (NvrDiscoveredDeviceResponse nvrDiscoveredDeviceResponse : nvrDevices) {
                            if (isConnectedToNvr(nvrDiscoveredDeviceResponse)) {
                                nvrDevicesConnectedToSwitch.add(nvrDiscoveredDeviceResponse);
                            }
                        }
                        return nvrDevicesConnectedToSwitch;
                    }
                })
                .continueWith(new Continuation<Collection<NvrDiscoveredDeviceResponse>, Collection<NvrDiscoveredDeviceResponse>>() {
                    @Override
                    public Collection<NvrDiscoveredDeviceResponse> then(Task<Collection<NvrDiscoveredDeviceResponse>> task) {
                        if (task.isFaulted()) {
                            AxisLog.exceptionWithStackTrace(task.getError());
                            AxisLog.d("Something went wrong with the request to the nvr, the list with connected devices to the nvr will be empty.");
                            return Collections.emptyList();
                        } else if (task.isCancelled()) {
                            AxisLog.d("The request to the nvr has been cancelled; returning an empty list of connected devices.");
                            return Collections.emptyList();
                        } else {
                            return task.getResult();
                        }
                    }
                });
    }

    private static final String INTERFACE_SWITCH_KEY = "SWITCH";
    /**
     * The interface is upper-cased with Locale.US so matching does not depend on the device's
     * default locale; switch0 becomes SWITCH0 and matches, while eth0 does not. A null interface
     * throws here, which faults the filtering step and so yields an empty list from the
     * continuation above.
     */
    private static boolean isConnectedToNvr(NvrDiscoveredDeviceResponse nvrDiscoveredDeviceResponse) {
        String theInterface = nvrDiscoveredDeviceResponse.getInterface();
        return theInterface.toUpperCase(Locale.US).startsWith(INTERFACE_SWITCH_KEY);
    }
}
