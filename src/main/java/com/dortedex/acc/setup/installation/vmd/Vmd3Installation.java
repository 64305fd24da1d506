/*
 * Installs the VMD3 application on a device by extending AcapInstaller and overriding its hooks.
 * An existing copy is never removed, an upload happens only when the application is not already
 * installed, the asset filename is fixed, and configuration enables VMD3 on all sources through
 * Vmd3Enabler. Failures from the inherited install-and-start task are rewrapped as
 * Vmd3InstallationException.
 */
package com.dortedex.acc.setup.installation.vmd;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.setup.installation.DeviceInstallationData;
import com.dortedex.acc.setup.installation.TranslateErrorContinuation;
import com.dortedex.acc.setup.installation.acap.AcapAsset;
import com.dortedex.acc.setup.installation.acap.AcapInstaller;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.applications.ApplicationsClient;

/**
 * Complete installation of VMD3.
 */
public class Vmd3Installation extends AcapInstaller {

    /**
     * Returned by getAcapFilenameAsync for every device; the device is never consulted to choose
     * the file.
     */
    private static final String VMD3_ASSET_FILENAME = "AXIS_Video_Motion_Detection_3_1-1.eap";
    /**
     * Passed to the base constructor as the application name.
     */
    private static final String VMD3_APPLICATION_NAME = "VMD3";

    private final Vmd3Enabler vmd3Enabler;

    /**
     * Builds its own collaborators; the second constructor lets callers inject them instead.
     */
    public Vmd3Installation() {
        this(new ApplicationsClient(), new AcapAsset(), new Vmd3Enabler());
    }

    public Vmd3Installation(ApplicationsClient applicationsClient, AcapAsset acapAsset,
            Vmd3Enabler vmd3Enabler) {
        super(applicationsClient, acapAsset, VMD3_APPLICATION_NAME);
        this.vmd3Enabler = vmd3Enabler;
    }

    @Override
    public Task<Void> installAndStartAsync(VapixDevice device, DeviceInstallationData installationData,
            CancellationToken ct) {
        // The error-translation continuation gets a factory that wraps a failure's cause in
        // Vmd3InstallationException.
        return super.installAndStartAsync(device, installationData, ct)
                .continueWith(new TranslateErrorContinuation<Vmd3InstallationException>(Vmd3InstallationException.class) {
                    @Override
                    protected Vmd3InstallationException createException(Exception cause) {
                        return new Vmd3InstallationException(cause);
                    }
                });
    }

    @Override
    protected Task<Boolean> shouldRemoveAcapAsync(VapixDevice device, CancellationToken ct) {
        // Always false, so an installed copy is kept.
        return Task.forResult(false);
    }

    @Override
    protected Task<Boolean> shouldUploadAcapAsync(VapixDevice device, CancellationToken ct) {
        // Inverts the installed check, so the upload happens only when the application is absent;
        // if the check fails, onSuccess skips the inversion and passes the error on.
        return isAcapInstalledAsync(device, ct).onSuccess(new Continuation<Boolean, Boolean>() {
            @Override
            public Boolean then(Task<Boolean> installedTask) throws Exception {
                return !installedTask.getResult();
            }
        });
    }

    @Override
    protected Task<String> getAcapFilenameAsync(VapixDevice device, CancellationToken ct) {
        return Task.forResult(VMD3_ASSET_FILENAME);
    }

    @Override
    protected Task<Void> configureAcapAsync(VapixDevice device, DeviceInstallationData installationData,
            CancellationToken ct) {
        // installationData is not used here; configuration depends only on the device.
        return vmd3Enabler.enableVmd3OnAllSourcesAsync(device, ct);
    }
}
