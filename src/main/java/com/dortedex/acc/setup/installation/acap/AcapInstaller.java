/*
 * Installs an ACAP on a device through a chain of asynchronous steps, each starting only after the
 * previous one succeeds. Subclasses supply the ACAP filename and may override the hooks that
 * decide whether to remove or upload, how to start, what to wait for and how to configure. Uploads
 * open the file from AcapAsset on a background thread, then pass the stream and its size to
 * ApplicationsClient. The acapName given at construction identifies the application for removal,
 * start and the installed-list lookup.
 */
package com.dortedex.acc.setup.installation.acap;

import android.util.Pair;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.setup.installation.DeviceInstallationData;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.applications.ApplicationsClient;
import com.dortedex.lib.vapix3.applications.VapixApplication;
import com.dortedex.lib.vapix3.applications.VapixApplicationAlreadyRunningException;
import com.dortedex.lib.vapix3.applications.VapixApplicationNotFoundException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

public abstract class AcapInstaller {
    private final String acapName;
    private final ApplicationsClient applicationsClient;
    private final AcapAsset acapAsset;

    /**
     * acapName must match the name the device reports, because removal, start and
     * isAcapInstalledAsync all refer to the application by it.
     */
    public AcapInstaller(ApplicationsClient applicationsClient, AcapAsset acapAsset, String acapName) {
        this.applicationsClient = applicationsClient;
        this.acapAsset = acapAsset;
        this.acapName = acapName;
    }

    // Removes and uploads the ACAP if asked to, then starts, waits for and configures it
    public Task<Void> installAndStartAsync(final VapixDevice device, final DeviceInstallationData deviceInstallationData, final CancellationToken ct) {
        // onSuccessTask skips every later step once one faults or is cancelled, so the returned
        // task carries the first failure, and configuration runs only after a successful start and
        // wait.
        return shouldRemoveAcapAsync(device, ct)
                .onSuccessTask(new Continuation<Boolean, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Boolean> task) {
                        // When no removal is wanted, an already completed task lets the chain move
                        // straight on to the upload check.
                        return task.getResult() ? removeAcapAsync(device, ct) : Task.forResult(null);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Boolean>>() {
                    @Override
                    public Task<Boolean> then(Task<Void> task) {
                        return shouldUploadAcapAsync(device, ct);
                    }
                })
                .onSuccessTask(new Continuation<Boolean, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Boolean> task) {
                        // The upload check runs only after removal has finished, so it sees the
                        // device state that removal left.
                        return task.getResult() ? prepareAndUploadAsync(device, ct) : Task.forResult(null);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        return startAcapAsync(device, ct);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) throws Exception {
                        return waitForAcapToBeConfigurableAsync(device, ct);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        return configureAcapAsync(device, deviceInstallationData, ct);
                    }
                });
    }

    ///////// to be overridden

    protected Task<Boolean> shouldRemoveAcapAsync(VapixDevice device, CancellationToken token) {
        // By default every install removes the existing application first; removeAcapAsync
        // tolerates one that is not there.
        return Task.forResult(true);
    }

    protected Task<Boolean> shouldUploadAcapAsync(VapixDevice device, CancellationToken token) {
        // By default the ACAP is uploaded on every install, after any removal.
        return Task.forResult(true);
    }

    protected Task<Void> startAcapAsync(final VapixDevice device, CancellationToken token) {
        // continueWith runs whatever the outcome, so this handler itself turns cancellation into
        // CancellationException, rethrows other errors, and counts an application that is already
        // running as started.
        return applicationsClient.startApplicationAsync(device, acapName, token)
                .continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) throws Exception {
                        Exception e = task.getError();
                        if (task.isCancelled()) {
                            throw new CancellationException();
                        }
                        if (task.isFaulted()) {
                            if (!(e instanceof VapixApplicationAlreadyRunningException)) {
                                throw e;
                            }
                        }
                        return null;
                    }
                });
    }

    /**
     * Does nothing by default; it receives the DeviceInstallationData passed to
     * installAndStartAsync and runs as the last step.
     */
    protected Task<Void> configureAcapAsync(VapixDevice device, DeviceInstallationData deviceInstallationData, CancellationToken token) {
        return Task.forResult(null);
    }

    /**
     * Names are compared exactly; an empty application list gives false, and a failed listing
     * skips this check and fails the returned task.
     */
    protected Task<Boolean> isAcapInstalledAsync(final VapixDevice device, CancellationToken token) {
        return applicationsClient.listInstalledApplicationsAsync(device, token)
                .onSuccess(new Continuation<Collection<VapixApplication>, Boolean>() {
                    @Override
                    public Boolean then(Task<Collection<VapixApplication>> task) {
                        for (VapixApplication app : task.getResult()) {
                            if (acapName.equals(app.getName())) {
                                return true;
                            }
                        }
                        return false;
                    }
                });
    }

    /**
     * Called only when an upload is needed; its result is the asset name that is passed to
     * AcapAsset.
     */
    protected abstract Task<String> getAcapFilenameAsync(VapixDevice device, CancellationToken token);

    /**
     * Does nothing by default and completes at once, so configuration follows start immediately
     * unless a subclass overrides this.
     */
    protected Task<Void> waitForAcapToBeConfigurableAsync(VapixDevice device, CancellationToken token) {
        return Task.forResult(null);
    }

    /**
     * Treats VapixApplicationNotFoundException as success, so removing an application that is
     * absent does not stop the install; cancellation and other errors still fail the task.
     */
    private Task<Void> removeAcapAsync(final VapixDevice device, final CancellationToken token) {
        return applicationsClient.removeApplicationAsync(device, acapName, token)
                .continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) throws Exception {
                        Exception e = task.getError();
                        if (task.isCancelled()) {
                            throw new CancellationException();
                        }
                        if (task.isFaulted()) {
                            if (!(e instanceof VapixApplicationNotFoundException)) {
                                throw e;
                            }
                        }
                        return null;
                    }
                });
    }

    private Task<Void> prepareAndUploadAsync(final VapixDevice device, final CancellationToken ct) {
        return getAcapFilenameAsync(device, ct)
                .onSuccessTask(new Continuation<String, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<String> task) {
                        return uploadAcapAsync(task.getResult(), device, ct);
                    }
                });
    }

    private Task<Void> uploadAcapAsync(final String acapFilename, final VapixDevice device, final CancellationToken ct) {
        return getAcapAssetAndSizeAsync(acapFilename)
                .onSuccessTask(new Continuation<Pair<InputStream, Integer>, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Pair<InputStream, Integer>> task) {
                        Pair<InputStream, Integer> acap = task.getResult();
                        InputStream inputStream = acap.first;
                        // The asset length was narrowed to int in getAcapAssetAndSizeAsync and is
                        // unboxed here for the upload call.
                        int size = acap.second;
                        AxisLog.v("Upload " + acapName + " for " + device);
                        // The opened stream is handed to the upload call, which closes it.
                        return applicationsClient.uploadApplicationAsync(device, inputStream, size, ct);
                    }
                });
    }

    private Task<Pair<InputStream, Integer>> getAcapAssetAndSizeAsync(final String acapFilename) {
        // Opening the asset and looking up its size run in the background pool rather than on the
        // calling thread.
        return Task.callInBackground(new Callable<Pair<InputStream, Integer>>() {
            @Override
            public Pair<InputStream, Integer> call() throws IOException {
                InputStream inputStream = acapAsset.getAcap(acapFilename);
                int size;
                // If the size lookup fails, the stream that is already open is closed before the
                // error propagates; on success the stream is left open for the upload.
                try {
                    size = (int) acapAsset.getAcapSize(acapFilename);
                } catch (IOException e) {
                    inputStream.close();
                    throw e;
                }
                return new Pair<>(inputStream, size);
            }
        });
    }
}
