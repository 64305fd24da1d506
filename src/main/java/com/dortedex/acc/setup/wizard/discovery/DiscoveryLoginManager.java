/*
 * Logs in to discovered cameras and NVRs by trying a fixed sequence of credentials, and reports
 * the outcome for each device. For cameras, loginToDevicesAsync builds one chained task per
 * device: verify credentials, unlocking and retrying once if the device is locked, then build a
 * VapixDevice, fetch parameters, list disks and create a SetupDeviceConfiguration; a failure
 * becomes an error configuration. For NVRs, loginToNvrsAsync tries credentials one at a time
 * through verifyCredentials and records addresses where every attempt failed in
 * nvrLoginFailureAddresses, which getNvrLoginFailures exposes and each new NVR login clears.
 */
package com.dortedex.acc.setup.wizard.discovery;

import android.text.TextUtils;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Capture;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.discovery.MulticastDnsServiceInfo;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.setup.CredentialsVerifier;
import com.dortedex.acc.setup.vmd.VmdSupport;
import com.dortedex.acc.setup.vmd.VmdType;
import com.dortedex.acc.setup.wizard.UnlockDeviceManager;
import com.dortedex.acc.setup.wizard.data.DeviceInfo;
import com.dortedex.acc.setup.wizard.data.DeviceInfoParser;
import com.dortedex.acc.setup.wizard.data.SetupDeviceConfiguration;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.lib.vapix3.InvalidCredentialsVapixException;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.LockedDeviceVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.disks.DisksClient;
import com.dortedex.lib.vapix3.disks.VapixDisk;
import com.dortedex.lib.vapix3.nvr.network.NvrIpv4Configuration;
import com.dortedex.lib.vapix3.nvr.network.NvrNetworkClient;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DiscoveryLoginManager {

    /**
     * Default password paired with both user names in each credential list.
     */
    private static final char[] DEFAULT_PASS = "pass".toCharArray();
    private static final String ROOT_USER_NAME = "root";
    private static final String ACCADMIN_USER_NAME = "ACCAdmin";
    private static final String SD_DISK = "SD_DISK";
    private static final int LOGIN_TIMEOUT_MILLIS = 20 * 1000;
    private static final String IPV4_LINK_LOCAL_ADDRESS_START = "169.254.";
    /**
     * Union of the parameter names needed to parse DeviceInfo and to pick a VMD type, so each
     * camera is queried with one parameter request.
     */
    private static final Set<String> vapixParameters;

    static {
        Set<String> parameters = new HashSet<>();
        parameters.addAll(DeviceInfoParser.DEVICE_INFO_PARAMETERS);
        parameters.addAll(VmdSupport.VMD_TYPE_PARAMETERS);
        vapixParameters = Collections.unmodifiableSet(parameters);
    }

    private NvrNetworkClient nvrNetworkClient;
    private ParamClient paramClient;
    private DisksClient disksClient;
    /**
     * Addresses of NVRs for which every credential failed during the latest loginToNvrsAsync;
     * continuations add to it as attempts finish.
     */
    private final Set<String> nvrLoginFailureAddresses = new HashSet<>();

    public DiscoveryLoginManager(
            ParamClient paramClient,
            DisksClient disksClient,
            NvrNetworkClient nvrNetworkClient) {
        this.paramClient = paramClient;
        this.disksClient = disksClient;
        this.nvrNetworkClient = nvrNetworkClient;
    }

    public DiscoveryLoginManager() {
        this(new ParamClient(), new DisksClient(), new NvrNetworkClient());
    }

    /**
     * The result is keyed by each configuration's serial number; for a failed device that is the
     * service MAC address, or its name when the MAC is empty. Configurations sharing a key
     * collapse to the last one, and the keys of devicesToLogin are not used.
     */
    public Task<Map<String, SetupDeviceConfiguration>> loginToDevicesAsync(Map<String, MulticastDnsServiceInfo> devicesToLogin,
                                                                           final String userProvidedPassword,
                                                                           TaskCancellation cancellation) {
        final List<Task<SetupDeviceConfiguration>> allLoginTasks = new ArrayList<>();
        // One verifier serves all devices and the retry after an unlock.
        final CredentialsVerifier verifier = new CredentialsVerifier();
        for (Map.Entry<String, MulticastDnsServiceInfo> entry : devicesToLogin.entrySet()) {
            // Each device gets its own token source, so one device timing out does not cancel the
            // others, while the external cancellation reaches them all.
            CancellationTokenSource cts = new CancellationTokenSource();
            setupExternalCancellation(cancellation, cts);
            // The 20-second limit is counted from now and covers the whole chain for this device,
            // including unlock, parameter fetch and disk listing, since ct is passed to each step.
            cts.cancelAfter(LOGIN_TIMEOUT_MILLIS);
            final CancellationToken ct = cts.getToken();
            final MulticastDnsServiceInfo service = entry.getValue();
            final InetSocketAddress address = new InetSocketAddress(
                    service.getAddress(), service.getPort());
            // Captures carry values between continuations whose own results are Void.
            final Capture<VapixDevice> vapixDevice = new Capture<>();
            final Capture<Map<String, String>> parametersCapture = new Capture<>();
            final Capture<Collection<VapixDisk>> vapixDisks = new Capture<>();

            Task<SetupDeviceConfiguration> deviceTask = verifier.verifyCredentialsAsync(
                    generateCredentials(userProvidedPassword), address, ct, service.getMacAddress())
                    .continueWithTask(new Continuation<PasswordAuthentication, Task<PasswordAuthentication>>() {
                        @Override
                        public Task<PasswordAuthentication> then(Task<PasswordAuthentication> loginTask) {
                            // A locked device triggers one unlock and then one fresh credential
                            // attempt; the unlock task's outcome is not checked, so the retry runs
                            // after a failed unlock too. Any other login result passes through
                            // unchanged.
                            if (loginTask.getError() instanceof LockedDeviceVapixException) {
                                return UnlockDeviceManager.unlockDevice(
                                        address.getAddress().getHostAddress(), service.getPort(), ct)
                                        .continueWithTask(new Continuation<Void, Task<PasswordAuthentication>>() {
                                            @Override
                                            public Task<PasswordAuthentication> then(Task<Void> unlockTask) {
                                                return verifier.verifyCredentialsAsync(
                                                        generateCredentials(userProvidedPassword), address, ct, service.getMacAddress());
                                            }
                                        });
                            }
                            return loginTask;
                        }
                    })
                    .onSuccess(new Continuation<PasswordAuthentication, Void>() {
                        @Override
                        public Void then(Task<PasswordAuthentication> task) {
                            PasswordAuthentication credentials = task.getResult();
                            String username = credentials.getUserName();
                            String password = new String(credentials.getPassword());
                            vapixDevice.set(new VapixDevice(address.getAddress().getHostAddress(), address.getPort(),
                                    username, password, service.getMacAddress()));
                            return null;
                        }
                    })
                    .onSuccessTask(new Continuation<Void, Task<Void>>() {
                        @Override
                        public Task<Void> then(Task<Void> task) {
                            // Requests only the combined vapixParameters set; the map is kept for
                            // building DeviceInfo later.
                            return paramClient.getParametersAsync(vapixDevice.get(), ct, vapixParameters)
                                    .onSuccess(new Continuation<Map<String, String>, Void>() {
                                        @Override
                                        public Void then(Task<Map<String, String>> task) {
                                            Map<String, String> result = task.getResult();
                                            parametersCapture.set(result);
                                            return null;
                                        }
                                    });
                        }
                    })
                    .onSuccessTask(new Continuation<Void, Task<Void>>() {
                        @Override
                        public Task<Void> then(Task<Void> task) throws Exception {
                            // Runs only after the parameters arrived, so both captures are set
                            // when the final step reads them.
                            return disksClient.listDisksAsync(vapixDevice.get(), ct)
                                    .onSuccess(new Continuation<Collection<VapixDisk>, Void>() {
                                        @Override
                                        public Void then(Task<Collection<VapixDisk>> responseTask) {
                                            Collection<VapixDisk> vapixDiskCollection = responseTask.getResult();
                                            vapixDisks.set(vapixDiskCollection);
                                            return null;
                                        }
                                    });
                        }
                    })
                    .onSuccess(new Continuation<Void, SetupDeviceConfiguration>() {
                        @Override
                        public SetupDeviceConfiguration then(Task<Void> task) {
                            // hasMultipleSdDisks is true only with two or more disks whose id
                            // starts with SD_DISK; a single SD disk gives false.
                            int numberOfSdDisks = 0;
                            for (VapixDisk vapixDisk : vapixDisks.get()) {
                                if (isSdDisk(vapixDisk)) {
                                    numberOfSdDisks++;
                                }
                            }
                            return createSetupDeviceConfiguration(vapixDevice.get(), numberOfSdDisks > 1, parametersCapture.get());
                        }
                    })
                    .continueWith(new Continuation<SetupDeviceConfiguration, SetupDeviceConfiguration>() {
                        @Override
                        public SetupDeviceConfiguration then(Task<SetupDeviceConfiguration> task) throws Exception {
                            if (task.getResult() != null) {
                                return task.getResult();
                            } else {
                                // The error is null when the chain was cancelled, which leads to a
                                // DISCONNECTED status.
                                final Exception error = task.getError();
                                String serialNumber = service.getMacAddress();
                                // Falls back to the service name when the MAC address is null or
                                // empty.
                                if (TextUtils.isEmpty(serialNumber)) {
                                    serialNumber = service.getName();
                                }
                                return createErrorSetupDeviceConfigurationOnError(
                                        serialNumber, address, error);
                            }
                        }
                    });

            allLoginTasks.add(deviceTask);
        }
        // Results are read back from allLoginTasks, which have all completed by the time this
        // runs.
        return Task.whenAllResult(allLoginTasks).continueWith(new Continuation<List<SetupDeviceConfiguration>, Map<String, SetupDeviceConfiguration>>() {
            @Override
            public Map<String, SetupDeviceConfiguration> then(Task<List<SetupDeviceConfiguration>> task) throws Exception {
                return createSetupDeviceConfigurationsList(allLoginTasks);
            }
        });
    }

    /**
     * Attempts to login to the provided NVRs.
     * <p>
     * If an NVR was logged in to on a link local address, its IPv4 address is reported instead
     * when one is available.
     *
     * @param nvrsToLogin       NVR devices to login to
     * @param userPassword      user provided password
     * @param cancellationToken token to stop login process
     * @return task with the logged in NVRs keyed by address
     */
    public Task<Map<String, VapixDevice>> loginToNvrsAsync(Map<String, MulticastDnsServiceInfo> nvrsToLogin,
                                                           String userPassword,
                                                           CancellationToken cancellationToken) {
        List<Task<VapixDevice>> tasks = new ArrayList<>();

        // Cleared before new attempts, so the failure set reflects only this call.
        nvrLoginFailureAddresses.clear();

        for (Map.Entry<String, MulticastDnsServiceInfo> entry : nvrsToLogin.entrySet()) {
            MulticastDnsServiceInfo value = entry.getValue();

            String nvrAddress = value.getAddress().getHostAddress();
            AxisLog.d("Found NVR at " + nvrAddress + ":" + value.getPort());

            List<VapixDevice> loginCredentials = createLoginCredentials(nvrAddress, value.getPort(),
                    userPassword, value.getMacAddress());
            // Each NVR gets its own credential list, which verifyCredentials consumes as it tries
            // entries.
            tasks.add(verifyCredentials(loginCredentials, cancellationToken));
        }

        return Task.whenAllResult(tasks).continueWith(new Continuation<List<VapixDevice>, Map<String, VapixDevice>>() {
            @Override
            public Map<String, VapixDevice> then(Task<List<VapixDevice>> task) {
                // A fault in any NVR task yields an empty map, dropping the NVRs that did log in.
                if (task.isFaulted()) {
                    return Collections.emptyMap();
                } else {
                    List<VapixDevice> loggedInDevices = task.getResult();
                    Map<String, VapixDevice> result = new HashMap<>();
                    for (VapixDevice device : loggedInDevices) {
                        // Null marks an NVR whose login was cancelled or whose credentials all
                        // failed.
                        if (device != null) {
                            // Keyed by the address the device reports, which may be the
                            // replacement IPv4 address rather than the key it was discovered
                            // under.
                            result.put(device.getAddress(), device);
                        }
                    }
                    return result;
                }
            }
        });
    }

    /**
     * Read-only view backed by the shared set, so it changes when a later NVR login runs.
     */
    public Set<String> getNvrLoginFailures() {
        return Collections.unmodifiableSet(nvrLoginFailureAddresses);
    }

    /**
     * Adds a listener on every call; each device's token source is cancelled when the external
     * cancellation fires.
     */
    private void setupExternalCancellation(TaskCancellation cancellation, final CancellationTokenSource cts) {
        cancellation.addListener(new TaskCancellation.OnCancelListener() {
            @Override
            public void onCancel() {
                cts.cancel();
            }
        });
    }

    /**
     * Each task here has a result because the per-device chain ends in continueWith; duplicate
     * serial numbers overwrite earlier entries.
     */
    private Map<String, SetupDeviceConfiguration> createSetupDeviceConfigurationsList(List<Task<SetupDeviceConfiguration>> allLoginTasks) {
        Map<String, SetupDeviceConfiguration> setupDevicesResult = new HashMap<>();
        for (Task<SetupDeviceConfiguration> task : allLoginTasks) {
            SetupDeviceConfiguration result = task.getResult();
            setupDevicesResult.put(result.getDeviceInfo().getSerialNumber(), result);
        }

        return setupDevicesResult;
    }

    private SetupDeviceConfiguration createSetupDeviceConfiguration(VapixDevice vapixDevice,
                                                                    boolean hasMultipleSdDisks,
                                                                    Map<String, String> parametersResult) {
        AxisLog.d("Creating device info.");
        DeviceInfo deviceInfo = DeviceInfoParser.parseDeviceInfo(
                parametersResult, vapixDevice, getBestSupportedVmdType(parametersResult), hasMultipleSdDisks);
        AxisLog.d("DeviceInfo was created.");

        return new SetupDeviceConfiguration(deviceInfo);
    }

    /**
     * Falls back to UNKNOWN when the VMD parameters cannot be interpreted, so an unexpected
     * response does not fail the device login.
     */
    private VmdType getBestSupportedVmdType(Map<String, String> parametersResult) {
        VmdType vmdType;
        try {
            vmdType = new VmdSupport().getBestSupportedVmdType(parametersResult);
        } catch (InvalidServerResponseVapixException e) {
            vmdType = VmdType.UNKNOWN;
        }
        return vmdType;
    }

    private SetupDeviceConfiguration createErrorSetupDeviceConfigurationOnError(
            String deviceId,
            InetSocketAddress socketAddress,
            Exception exception) {
        ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECTED;
        // Only invalid credentials get their own status; every other error, and a cancellation
        // with no error, maps to DISCONNECTED.
        if (exception != null && exception instanceof InvalidCredentialsVapixException) {
            connectionStatus = ConnectionStatus.INVALID_CREDENTIALS;
        }
        DeviceInfo deviceInfo = new DeviceInfo.Builder()
                .serialNumber(deviceId)
                .address(socketAddress)
                .connectionStatus(connectionStatus)
                .build();

        return new SetupDeviceConfiguration(deviceInfo);
    }

    /**
     * List order is root with the default password, ACCAdmin with the default, ACCAdmin with the
     * user password, then root with the user password. userProvidedPassword must not be null.
     */
    private List<PasswordAuthentication> generateCredentials(String userProvidedPassword) {
        List<PasswordAuthentication> loginCredentialsList = new ArrayList<>();
        loginCredentialsList.add(new PasswordAuthentication(ROOT_USER_NAME, DEFAULT_PASS));
        loginCredentialsList.add(new PasswordAuthentication(ACCADMIN_USER_NAME, DEFAULT_PASS));
        loginCredentialsList.add(new PasswordAuthentication(ACCADMIN_USER_NAME, userProvidedPassword.toCharArray()));
        loginCredentialsList.add(new PasswordAuthentication(ROOT_USER_NAME, userProvidedPassword.toCharArray()));
        return loginCredentialsList;
    }

    private boolean isSdDisk(VapixDisk disk) {
        String diskId = disk.getId();
        return diskId != null && diskId.startsWith(SD_DISK);
    }

    /**
     * Create list of credentials with all possible user name password combination that could be
     * used for login.
     *
     * @param nvrAddress   nvr address that will be used for creating VapixDevice
     * @param port         nvr port that will be used for creating VapixDevice
     * @param userPassword user provided password
     * @param deviceId     MAC address that will identify devices
     * @return list of VapixDevice based on all possible credentials
     */
    private List<VapixDevice> createLoginCredentials(
            String nvrAddress,
            int port,
            String userPassword,
            String deviceId) {

        // NVRs use a different order from cameras: root default, root user, ACCAdmin default,
        // ACCAdmin user.
        List<VapixDevice> loginCredentialsList = new ArrayList<>();
        loginCredentialsList.add(new VapixDevice(
                nvrAddress, port, ROOT_USER_NAME, new String(DEFAULT_PASS), deviceId));
        loginCredentialsList.add(new VapixDevice(
                nvrAddress, port, ROOT_USER_NAME, userPassword, deviceId));
        loginCredentialsList.add(new VapixDevice(
                nvrAddress, port, ACCADMIN_USER_NAME, new String(DEFAULT_PASS), deviceId));
        loginCredentialsList.add(new VapixDevice(
                nvrAddress, port, ACCADMIN_USER_NAME, userPassword, deviceId));

        return loginCredentialsList;
    }

    private Task<VapixDevice> verifyCredentials(final List<VapixDevice> loginCredentials,
                                                final CancellationToken cancellationToken) {

        // Removes the head, so the shared list shrinks by one per attempt; with the four entries
        // from createLoginCredentials at most four requests are made. The list must not be empty
        // on entry.
        final VapixDevice credentials = loginCredentials.remove(0);
        AxisLog.v("Logging in on nvr with username: " + credentials.getUsername());
        return nvrNetworkClient.getNvrIpv4ConfigurationAsync(credentials, cancellationToken)
                .continueWith(new Continuation<NvrIpv4Configuration, VapixDevice>() {
                    @Override
                    public VapixDevice then(Task<NvrIpv4Configuration> task) throws Exception {
                        // Cancellation stops without trying the remaining credentials and without
                        // recording a failure.
                        if (task.isCancelled()) {
                            return null;
                        }
                        if (task.isFaulted()) {
                            if (!loginCredentials.isEmpty()) {
                                AxisLog.d("Logging on nvr with username: " + credentials.getUsername() +
                                        " failed! Testing with next credentials.");
                                // Blocks this continuation until the next attempt finishes, so
                                // attempts run one after another and the deepest attempt's device
                                // or null becomes this result.
                                Task<VapixDevice> recursiveTask = verifyCredentials(loginCredentials, cancellationToken);
                                recursiveTask.waitForCompletion();
                                return recursiveTask.getResult();
                            } else {
                                AxisLog.d("All nvr login attempts failed! Last credentials was: "
                                        + credentials.getUsername());
                                // Recorded only after the last credential fails, using the address
                                // the attempts were made on.
                                nvrLoginFailureAddresses.add(credentials.getAddress());
                            }
                        } else {
                            AxisLog.d("Logging on nvr with username: " + credentials.getUsername()
                                    + " was successful!");
                            String address = credentials.getAddress();
                            if (address.startsWith(IPV4_LINK_LOCAL_ADDRESS_START)) {
                                NvrIpv4Configuration nvrIpv4Configuration = task.getResult();
                                String ipv4Address = nvrIpv4Configuration.getIpv4Address();
                                if (ipv4Address == null) {
                                    AxisLog.d("Only NVR link local address is available");
                                    return credentials;
                                }

                                AxisLog.d("Replacing NVR Link local address " + credentials.getAddress() + " with: " + ipv4Address);
                                return new VapixDevice(
                                        ipv4Address,
                                        credentials.getPort(),
                                        credentials.getUsername(),
                                        credentials.getPassword(),
                                        credentials.getSerialNumber()
                                );
                            }
                            return credentials;
                        }

                        // Reached only once every credential has failed.
                        return null;
                    }
                });
    }
}
