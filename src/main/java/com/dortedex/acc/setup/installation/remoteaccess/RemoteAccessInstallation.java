/*
 * Entry point for installing remote access on one device. It turns the installation instruction
 * into a VapixDevice, runs RemoteAccessAcapInstaller's inherited installAndStartAsync, and passes
 * the outcome through an error-translating continuation.
 */
package com.dortedex.acc.setup.installation.remoteaccess;

import bolts.CancellationToken;
import bolts.Task;

import com.dortedex.acc.setup.installation.DeviceInstallationData;
import com.dortedex.acc.setup.installation.DeviceInstallationInstruction;
import com.dortedex.acc.setup.installation.TranslateErrorContinuation;
import com.dortedex.lib.vapix3.VapixDevice;

public class RemoteAccessInstallation {

    private final RemoteAccessAcapInstaller remoteAccessAcapInstaller;

    public RemoteAccessInstallation(RemoteAccessAcapInstaller remoteAccessAcapInstaller) {
        this.remoteAccessAcapInstaller = remoteAccessAcapInstaller;
    }

    public RemoteAccessInstallation() {
        this(new RemoteAccessAcapInstaller());
    }

    public Task<Void> installRemoteAccessAsync(DeviceInstallationInstruction deviceInstruction,
                                               DeviceInstallationData deviceInstallationData,
                                               CancellationToken ct) {
        VapixDevice vapixDevice = deviceInstruction.toVapixDevice();
        // The installation data is shared with the installer, whose configuration step stores the
        // device fingerprint in it.
        return remoteAccessAcapInstaller.installAndStartAsync(vapixDevice, deviceInstallationData, ct)
                .continueWith(new TranslateErrorContinuation<RemoteAccessInstallationException>(RemoteAccessInstallationException.class) {
                    @Override
                    protected RemoteAccessInstallationException createException(Exception cause) {
                        return new RemoteAccessInstallationException(cause);
                    }
                });
    }
}
