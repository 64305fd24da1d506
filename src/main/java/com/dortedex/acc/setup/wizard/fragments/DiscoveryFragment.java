/*
 * Runs discovery rounds for setup: an mDNS search for video devices; then login to newly found
 * devices in parallel with NVR discovery and NVR login; then merging NVR storage info into the
 * device configurations; then an internet-access check. Results go to the hosting activity, which
 * must implement SetupDiscoveryListener, on the UI thread. The instance is retained across
 * configuration changes, and the first round starts in onCreate. Each new round cancels the
 * previous one through the shared TaskCancellation and doubles the discovery timeout, wrapping
 * back to the start value after the maximum. Serial numbers of connected devices are remembered,
 * so later rounds only log in to devices not yet connected.
 */
package com.dortedex.acc.setup.wizard.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Capture;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.discovery.MulticastDnsServiceInfo;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.setup.installation.nvr.NvrStorageInfoAggregator;
import com.dortedex.acc.setup.wizard.data.SetupDeviceConfiguration;
import com.dortedex.acc.setup.wizard.deviceselection.InternetAccessVerifier;
import com.dortedex.acc.setup.wizard.discovery.DiscoveryLoginManager;
import com.dortedex.acc.setup.wizard.discovery.DiscoveryManager;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.lib.vapix3.VapixDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handles discovery and login to Devices during setup.
 */
public class DiscoveryFragment extends Fragment {
    public static final String FRAGMENT_TAG = "SETUP_DISCOVERY_FRAGMENT";

    protected static final long INITIAL_DISCOVERY_TIMEOUT_MILLIS = 2000L;
    protected static final long MAX_DISCOVERY_TIMEOUT_MILLIS = 32000L;

    /**
     * Timeout for the next round to start; it is changed right after a round is set up, so a
     * running round keeps the value it started with.
     */
    private long currentTimeoutInMillis = INITIAL_DISCOVERY_TIMEOUT_MILLIS;
    private TaskCancellation cancellationTask;
    private String sitePassword;

    /**
     * Serial numbers of devices that reached CONNECTED; the shown code only adds entries, so each
     * device is logged in to once across rounds.
     */
    private final Set<String> previouslyConnectedDevices = new HashSet<String>();

    private DiscoveryLoginManager discoveryLoginManager = null;
    private NvrStorageInfoAggregator nvrStorageInfoAggregator = null;
    private SetupDiscoveryListener fragmentListener = null;

    private DiscoveryManager discoveryManager = null;
    private Context applicationContext = null;

    private Task deviceDiscoverTask;
    private Task<Map<String, SetupDeviceConfiguration>> deviceLoginTask;
    private Task<Map<String, MulticastDnsServiceInfo>> nvrDiscoverTask;
    private Task<Map<String, VapixDevice>> nvrLoginTask;

    public static class DiscoveryLoginManagerFactory {
        public DiscoveryLoginManager getInstance() {
            return new DiscoveryLoginManager();
        }
    }

    public interface SetupDiscoveryListener {
        public void onNvrLoginFailed(List<MulticastDnsServiceInfo> discoveredNvrs);
        public void onDiscoveryDone(List<SetupDeviceConfiguration> devices);
        public void onInternetAccessVerified(boolean hasInternetAccess);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        discoveryLoginManager = new DiscoveryLoginManagerFactory().getInstance();
        nvrStorageInfoAggregator = new NvrStorageInfoAggregator();
        // Retaining keeps running tasks and remembered devices through activity recreation;
        // onAttach rebinds the listener to the new activity.
        setRetainInstance(true);

        discoveryManager = new DiscoveryManager();

        // Safe here because onAttach has already run, so getActivity is non-null.
        startDiscoveryAndCameraLogin();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            fragmentListener = (SetupDiscoveryListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SetupDiscoveryListener");
        }
    }

    @SuppressWarnings("ConstantConditions")
    public void startDiscoveryAndCameraLogin() {
        // Cancels the previous round before its TaskCancellation is replaced.
        cancelDiscovery();

        cancellationTask = new TaskCancellation();
        final CancellationToken token = setupCancellation(cancellationTask);
        // The application context is kept in a field because the NVR stage runs later, inside the
        // task chain.
        final Context context = getActivity().getApplicationContext();
        applicationContext = context;
        // Captured per round so the final step can tell whether a newer round has replaced
        // cancellationTask.
        final TaskCancellation roundCancellation = cancellationTask;

        // Holds the merged configurations, because the next stage's result is only the
        // internet-access Boolean.
        final Capture<Map<String, SetupDeviceConfiguration>> configurations = new Capture<>();

        // Each onSuccessTask step is skipped when an earlier stage faults or is cancelled; the
        // error or cancellation passes straight to the final continueWith.
        deviceDiscoverTask = discoveryManager
            .discoverVideoDevicesOnNetworkAsync(context, cancellationTask, token, currentTimeoutInMillis)
            .onSuccessTask(new Continuation<Map<String, MulticastDnsServiceInfo>, Task<Void>>() {
                @Override
                public Task<Void> then(Task<Map<String, MulticastDnsServiceInfo>> task) throws Exception {
                    return getNvrDiscoveryAndLoginTask(task.getResult(), token);
                }
            })
            .onSuccessTask(new Continuation<Void, Task<Map<String, SetupDeviceConfiguration>>>() {
                @Override
                public Task<Map<String, SetupDeviceConfiguration>> then(Task<Void> task) throws Exception {
                    return addNvrStorageInformationTask(token);
                }
            })
            .onSuccessTask(new Continuation<Map<String, SetupDeviceConfiguration>, Task<Boolean>>() {
                @Override
                public Task<Boolean> then(Task<Map<String, SetupDeviceConfiguration>> task) throws Exception {
                    configurations.set(task.getResult());

                    return new InternetAccessVerifier().verifyAsync();
                }
            })
            .continueWith(new Continuation<Boolean, Void>() {
                @Override
                public Void then(Task<Boolean> task) throws Exception {
                    // A fault in the current round still reports an empty device list, so the
                    // listener gets an onDiscoveryDone call instead of none.
                    if (task.isFaulted() || task.isCancelled()) {
                        // A cancelled round, or one replaced by a newer one, stays silent.
                        if (task.isCancelled() || roundCancellation != cancellationTask) {
                            return null;
                        }
                        AxisLog.w("Discovery did not complete: " + task.getError());
                        fragmentListener.onDiscoveryDone(new ArrayList<SetupDeviceConfiguration>());
                        return null;
                    }
                    final Map<String, SetupDeviceConfiguration> configs = configurations.get();
                    boolean hasInternetAccess = task.getResult();

                    // Internet access is reported before the device list.
                    fragmentListener.onInternetAccessVerified(hasInternetAccess);
                    fragmentListener.onDiscoveryDone(new ArrayList<>(configs.values()));

                    // Report any NVRs that the user will not be able to log in to automatically.
                    reportAnyNvrFailed();

                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);

        // Runs as soon as the chain is built, not when it finishes, so it counts started rounds:
        // 2000, 4000, 8000, 16000 and 32000 ms, then 64000 exceeds the maximum and the sixth round
        // uses 2000 again.
        updateTimeout();
    }

    /**
     * Reached only after the chain succeeded, so nvrDiscoverTask has completed and getResult is
     * safe.
     */
    private void reportAnyNvrFailed() {
        Set<String> nvrLoginFailures = discoveryLoginManager.getNvrLoginFailures();
        if (nvrLoginFailures.isEmpty()) {
            return;
        }

        Map<String, MulticastDnsServiceInfo> discoveredNvrs = nvrDiscoverTask.getResult();
        List<MulticastDnsServiceInfo> failedNvrs = getFailedNvrLogins(discoveredNvrs, nvrLoginFailures);
        if (failedNvrs.isEmpty()) {
            return;
        }

        fragmentListener.onNvrLoginFailed(failedNvrs);
    }

    /**
     * Device login starts at once while NVR discovery runs beside it; whenAll completes when all
     * three tasks are done and faults if any of them faults.
     */
    private Task<Void> getNvrDiscoveryAndLoginTask(final Map<String, MulticastDnsServiceInfo> discoveredDevices, final CancellationToken token) {
        deviceLoginTask = loginAfterDiscovery(sitePassword, cancellationTask, discoveredDevices);

        Context context = applicationContext;
        nvrDiscoverTask = discoveryManager.discoverAxisNvrOnNetwork(context, cancellationTask, token, currentTimeoutInMillis);
        nvrLoginTask = nvrDiscoverTask.onSuccessTask(new Continuation<Map<String, MulticastDnsServiceInfo>, Task<Map<String, VapixDevice>>>() {
            @Override
            public Task<Map<String, VapixDevice>> then(Task<Map<String, MulticastDnsServiceInfo>> task) throws Exception {
                // With no NVRs found, login is skipped and an empty map is passed on, so the
                // storage step gets no NVRs.
                if (task.getResult().isEmpty()) {
                    AxisLog.w("Could not find any NVRs on the network.");
                    Map<String, VapixDevice> emptyMap = Collections.emptyMap();
                    return Task.forResult(emptyMap);
                }

                return discoveryLoginManager.loginToNvrsAsync(task.getResult(), sitePassword, token);
            }
        });

        List<Task<?>> tasks = new ArrayList<>();
        tasks.add(deviceLoginTask);
        tasks.add(nvrDiscoverTask);
        tasks.add(nvrLoginTask);
        return Task.whenAll(tasks);
    }

    private Task<Map<String, SetupDeviceConfiguration>> addNvrStorageInformationTask(final CancellationToken token) {
        // Runs only after whenAll succeeded, so both getResult calls return finished results.
        return nvrStorageInfoAggregator.addNvrStorageInfoAsync(nvrLoginTask.getResult().values(), deviceLoginTask.getResult(), token);
    }

    private void updateTimeout() {
        // Doubles the timeout; the check below resets it to the start value once it passes the
        // maximum.
        currentTimeoutInMillis = currentTimeoutInMillis * 2L;
        AxisLog.d("Discovery timeout is now " + currentTimeoutInMillis + " milliseconds");

        if (currentTimeoutInMillis > MAX_DISCOVERY_TIMEOUT_MILLIS) {
            currentTimeoutInMillis = INITIAL_DISCOVERY_TIMEOUT_MILLIS;
            AxisLog.d("Timeout larger than max value which is " + MAX_DISCOVERY_TIMEOUT_MILLIS + " milliseconds. " +
                    "Resetting the discovery timeout to " + currentTimeoutInMillis + " milliseconds");
        }
    }

    /**
     * Only devices whose serial number is not yet in previouslyConnectedDevices are logged in to.
     * For example, with 5 discovered devices of which 2 were connected before, 3 logins start and
     * the log shows 2 as already known.
     */
    private Task<Map<String, SetupDeviceConfiguration>> loginAfterDiscovery(String sitePassword, TaskCancellation cancellation, Map<String,
            MulticastDnsServiceInfo> discoveredDevices) {
        // Create a map of the new devices (i.e. previously not connected) to log into
        Map<String, MulticastDnsServiceInfo> devicesToConnect = new HashMap<>(discoveredDevices.size());
        for (Map.Entry<String, MulticastDnsServiceInfo> device : discoveredDevices.entrySet()) {
            String serialNumber = device.getKey();

            if (!previouslyConnectedDevices.contains(serialNumber)) {
                devicesToConnect.put(serialNumber, device.getValue());
            }
        }

        AxisLog.d("Number of discovered devices were " + discoveredDevices.size() + ", number of devices previously discovered were " +
                previouslyConnectedDevices.size() + " and the number of new devices among the previously discovered devices were " +
                (discoveredDevices.size() - devicesToConnect.size()));

        Task<Map<String, SetupDeviceConfiguration>> connectTask = discoveryLoginManager.loginToDevicesAsync(
                devicesToConnect, sitePassword, cancellation);

        // The caller gets connectTask itself, not the task of this continuation, so waiting on the
        // result does not wait for the set update.
        connectTask.onSuccess(createUpdatePreviouslyConnectedDevicesContinuation());

        return connectTask;
    }

    private Continuation<Map<String, SetupDeviceConfiguration>, Void> createUpdatePreviouslyConnectedDevicesContinuation() {
        return new Continuation<Map<String, SetupDeviceConfiguration>, Void>() {
            @Override
            public Void then(Task<Map<String, SetupDeviceConfiguration>> task) throws Exception {
                Map<String, SetupDeviceConfiguration> discoveredDevices = task.getResult();

                for (SetupDeviceConfiguration device: discoveredDevices.values()) {
                    // Only CONNECTED devices are recorded, so devices that failed to log in are
                    // tried again next round.
                    if (device.getDeviceInfo().getConnectionStatus() == ConnectionStatus.CONNECTED) {
                        previouslyConnectedDevices.add(device.getDeviceInfo().getSerialNumber());
                    }
                }

                return null;
            }
        };
    }

    /**
     * Bridges the app's TaskCancellation to a bolts token, so cancelDiscovery also cancels every
     * stage that checks the token.
     */
    private CancellationToken setupCancellation(TaskCancellation cancellation) {
        final CancellationTokenSource cancellationTokenSource = new CancellationTokenSource();
        cancellation.addListener(new TaskCancellation.OnCancelListener() {
            @Override
            public void onCancel() {
                cancellationTokenSource.cancel();
            }
        });

        return cancellationTokenSource.getToken();
    }

    /**
     * Keeps the discovered NVRs whose key appears in the login-failure set; keys absent from
     * discovery are dropped.
     */
    private List<MulticastDnsServiceInfo> getFailedNvrLogins(Map<String, MulticastDnsServiceInfo> discoveredDevices, Set<String> nvrLoginFailures) {
        List<MulticastDnsServiceInfo> result = new ArrayList();

        for (Map.Entry<String, MulticastDnsServiceInfo> entry : discoveredDevices.entrySet()) {
            String mac = entry.getKey();

            if (nvrLoginFailures.contains(mac)) {
                result.add(entry.getValue());
            }
        }

        return result;
    }

    /**
     * Does nothing before the first round has started.
     */
    public void cancelDiscovery() {
        if (cancellationTask != null) {
            cancellationTask.cancel();
        }
    }

    /**
     * deviceDiscoverTask is the final continueWith task, so this stays true through every stage,
     * including the internet check.
     */
    public boolean isDiscovering() {
        return deviceDiscoverTask != null && !deviceDiscoverTask.isCancelled() && !deviceDiscoverTask.isCompleted() &&
                !deviceDiscoverTask.isFaulted();
    }

    /**
     * The password is read when the login stages begin, not when the round starts, so a value set
     * during the video search still applies to that round.
     */
    public void setSitePassword(String sitePassword) {
        this.sitePassword = sitePassword;
    }

    /**
     * Returns the timeout for the next round, already doubled after the current round started.
     */
    protected long getCurrentTimeoutInMillis() {
        return currentTimeoutInMillis;
    }
}
