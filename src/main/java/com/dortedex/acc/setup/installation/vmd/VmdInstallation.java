/*
 * Decides whether to install VMD on one device and then runs the installation. A device that
 * reports no storage is skipped with a log entry and an already-completed task. Otherwise
 * VmdSupport picks the best supported VMD type, and Vmd3Installation runs only when that type is
 * VMD3; any other type completes with null. Failures anywhere in the chain are wrapped in
 * VmdInstallationException by the final step.
 */
package com.dortedex.acc.setup.installation.vmd;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.setup.installation.DeviceInstallationData;
import com.dortedex.acc.setup.installation.DeviceInstallationInstruction;
import com.dortedex.acc.setup.installation.TranslateErrorContinuation;
import com.dortedex.acc.setup.vmd.VmdSupport;
import com.dortedex.acc.setup.vmd.VmdType;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;

/**
 * Device installer for VMD3. Devices without storage are skipped.
 */
public class VmdInstallation {

    private VmdSupport vmdSupport;
    private Vmd3Installation vmd3Installation;

    public VmdInstallation() {
        this(new VmdSupport(), new Vmd3Installation());
    }

    public VmdInstallation(VmdSupport vmdSupport, Vmd3Installation vmd3Installation) {
        this.vmdSupport = vmdSupport;
        this.vmd3Installation = vmd3Installation;
    }

    public Task<Void> installVmdAsync(DeviceInstallationInstruction installationInstruction,
            final DeviceInstallationData deviceInstallationData, final CancellationToken finalCt) {

        // Checked before any request is made, so a device without storage gets no network traffic.
        if (installationInstruction.getStorageInfos().isEmpty()) {
            AxisLog.i(installationInstruction.getAddress() + ":" + installationInstruction.getPort() +
                    " doesn't have any storage. Skip VMD installation.");
            return Task.forResult(null);
        }

        final VapixDevice vapixDevice = installationInstruction.toVapixDevice();
        // onSuccessTask skips the continuation when the type lookup fails, leaving that error for
        // the translation step below.
        return vmdSupport.getBestSupportedVmdTypeAsync(vapixDevice, finalCt)
                .onSuccessTask(new Continuation<VmdType, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<VmdType> task) throws Exception {
                        // Any result other than VMD3 ends successfully without installing
                        // anything.
                        if (task.getResult() != VmdType.VMD3) {
                            return Task.forResult(null);
                        }

                        return vmd3Installation.installAndStartAsync(vapixDevice, deviceInstallationData, finalCt);
                    }
                })
                .continueWith(new TranslateErrorContinuation<VmdInstallationException>(VmdInstallationException.class) {
                    @Override
                    protected VmdInstallationException createException(Exception cause) {
                        return new VmdInstallationException(cause);
                    }
                });
    }
}
