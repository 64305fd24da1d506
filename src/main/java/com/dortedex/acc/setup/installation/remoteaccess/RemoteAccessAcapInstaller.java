/*
 * Installs the remote access ACAP by overriding AcapInstaller's hooks. The package file is chosen
 * from the device's CPU architecture, and removal is requested when the ACAP is already installed.
 * Readiness is polled every 2 seconds, and configuration is handed to
 * RemoteAccessAcapConfiguration.
 */
package com.dortedex.acc.setup.installation.remoteaccess;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.setup.installation.DeviceInstallationData;
import com.dortedex.acc.setup.installation.acap.AcapAsset;
import com.dortedex.acc.setup.installation.acap.AcapInstaller;
import com.dortedex.acc.setup.installation.acap.CpuArchitectureSupport;
import com.dortedex.acc.setup.installation.acap.RemoteAccessConfigurableSupport;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.applications.ApplicationsClient;

public class RemoteAccessAcapInstaller extends AcapInstaller {

    /**
     * Application name handed to AcapInstaller for this ACAP.
     */
    public static final String REMOTE_ACCESS_ACAP_NAME = "RemoteAccess";
    /**
     * One package per supported architecture group; filenameFromArchitecture maps architectures to
     * these names.
     */
    private static final String REMOTE_ACCESS_ACAP_FILENAME_ARM_A5S = "RemoteAccess_1_14_ARM-A5S.eap";
    private static final String REMOTE_ACCESS_ACAP_FILENAME_ARM_S2L = "RemoteAccess_1_14_1_ARM-S2L.eap";
    private static final String REMOTE_ACCESS_ACAP_FILENAME_MIPS = "RemoteAccess_1_14_MIPS.eap";

    /**
     * Pause between readiness checks in waitForRemoteAccessAcapAsync.
     */
    private static final int DEFAULT_POLL_INTERVAL_MILLIS = 2000; // 2 seconds

    private final CpuArchitectureSupport cpuArchitectureSupport;
    private final RemoteAccessAcapConfiguration remoteAccessAcapConfiguration;
    private final RemoteAccessConfigurableSupport remoteAccessConfigurableSupport;

    RemoteAccessAcapInstaller(ApplicationsClient applicationsClient,
                              AcapAsset acapAsset,
                              CpuArchitectureSupport cpuArchitectureSupport,
                              RemoteAccessAcapConfiguration remoteAccessAcapConfiguration,
                              RemoteAccessConfigurableSupport remoteAccessConfigurableSupport) {
        super(applicationsClient, acapAsset, REMOTE_ACCESS_ACAP_NAME);
        this.cpuArchitectureSupport = cpuArchitectureSupport;
        this.remoteAccessAcapConfiguration = remoteAccessAcapConfiguration;
        this.remoteAccessConfigurableSupport = remoteAccessConfigurableSupport;
    }

    /**
     * Default wiring with new collaborators, including a default RemoteAccessAcapConfiguration.
     */
    RemoteAccessAcapInstaller() {
        this(new ApplicationsClient(),
                new AcapAsset(),
                new CpuArchitectureSupport(),
                new RemoteAccessAcapConfiguration(),
                new RemoteAccessConfigurableSupport());
    }

    @Override
    protected Task<String> getAcapFilenameAsync(VapixDevice vapixDevice, CancellationToken ct) {
        // Looks up the device architecture and maps it to a package file; an unsupported
        // architecture faults the task with RemoteAccessInstallationException.
        return cpuArchitectureSupport.getArchitectureAsync(vapixDevice, ct)
          .onSuccess(new Continuation<CpuArchitectureSupport.Architecture, String>() {
              @Override
              public String then(Task<CpuArchitectureSupport.Architecture> task) throws RemoteAccessInstallationException {
                  CpuArchitectureSupport.Architecture architecture = task.getResult();

                  return filenameFromArchitecture(architecture);
              }
          });
    }

    @Override
    protected Task<Boolean> shouldRemoveAcapAsync(VapixDevice vapixDevice, CancellationToken ct) {
        // Reports that removal is needed exactly when the ACAP is already on the device.
        return isAcapInstalledAsync(vapixDevice, ct);
    }

    @Override
    protected Task<Void> waitForAcapToBeConfigurableAsync(VapixDevice vapixDevice, CancellationToken ct) {
        return waitForRemoteAccessAcapAsync(vapixDevice, ct);
    }

    @Override
    protected Task<Void> configureAcapAsync(VapixDevice vapixDevice, DeviceInstallationData installationData, CancellationToken ct) {
        AxisLog.d("Starting Remote Access ACAP configuration.");
        // The configuration task's result, fault or cancellation is returned unchanged.
        return remoteAccessAcapConfiguration.configure(vapixDevice, installationData, ct);
    }

    private String filenameFromArchitecture(CpuArchitectureSupport.Architecture architecture)
            throws RemoteAccessInstallationException {
        // ARM_V6 and ARM_V7 share the A5S package, ARM_V7_HF gets S2L and MIPS its own; any other
        // value throws, and a null architecture makes the switch throw NullPointerException.
        switch (architecture) {
            case ARM_V6:
            case ARM_V7:
                return REMOTE_ACCESS_ACAP_FILENAME_ARM_A5S;

            case ARM_V7_HF:
                return REMOTE_ACCESS_ACAP_FILENAME_ARM_S2L;

            case MIPS:
                return REMOTE_ACCESS_ACAP_FILENAME_MIPS;

            default:
                throw new RemoteAccessInstallationException(architecture + "isn't a valid architecture for the " +
                        "mobile installation of the remote access ACAP.");
        }
    }

    /**
     * Polls until ready: a false answer waits 2000 ms and recurses, with no limit on the number of
     * polls, so four false answers then true add about 8 seconds. A fault or cancellation from
     * isAcapReadyForConfiguration ends the wait, but the delay itself does not take ct.
     */
    private Task<Void> waitForRemoteAccessAcapAsync(final VapixDevice device, final CancellationToken ct) {
        return remoteAccessConfigurableSupport.isAcapReadyForConfiguration(device, ct)
                .onSuccessTask(new Continuation<Boolean, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Boolean> task) {
                        if (task.getResult()) {
                            return Task.forResult(null);
                        } else {
                            return Task.delay(DEFAULT_POLL_INTERVAL_MILLIS).onSuccessTask(new Continuation<Void, Task<Void>>() {
                                @Override
                                public Task<Void> then(Task<Void> task) {
                                    return waitForRemoteAccessAcapAsync(device, ct);
                                }
                            });
                        }
                    }
                });
    }

}
