/*
 * Installs storage on a device for two cases: a network share and a set of SD cards. For a network
 * share, it checks that the storage info is non-null, gets a VapixDisk from
 * NetworkSharePreparation, then turns on cleanup for that disk. For SD cards, it lists the
 * device's disks once, then installs each requested card in turn. Each card is prepared, gets
 * cleanup turned on, and then gets auto format, with recoverable errors tolerated. Only the SD
 * card path passes its outcome through the error-translating continuation.
 */
package com.dortedex.acc.setup.installation.storage;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.setup.installation.InstallationNetworkShareStorageInfo;
import com.dortedex.acc.setup.installation.InstallationStorageInfo;
import com.dortedex.acc.setup.installation.TranslateErrorContinuation;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.disks.DisksClient;
import com.dortedex.lib.vapix3.disks.VapixDisk;

import java.util.Collection;
import java.util.Set;

class DiskInstallation {
    private final DisksClient disksClient;

    private final AutoDiskCleanupInstallation autoDiskCleanupInstallation;
    private final NetworkSharePreparation networkSharePreparation;
    private final AutoDiskFormatInstallation autoDiskFormatInstallation;
    private final SdCardPreparation sdCardPreparation;

    /**
     * The convenience constructor passes SdCardPreparation before NetworkSharePreparation, which
     * follows the parameter order and not the field order.
     */
    DiskInstallation() {
        this(new DisksClient(), new AutoDiskCleanupInstallation(),
                new SdCardPreparation(), new NetworkSharePreparation(), new AutoDiskFormatInstallation());
    }

    DiskInstallation(DisksClient disksClient, AutoDiskCleanupInstallation autoDiskCleanupInstallation,
                     SdCardPreparation sdCardPreparation, NetworkSharePreparation networkSharePreparation,
                     AutoDiskFormatInstallation autoDiskFormatInstallation) {
        this.disksClient = disksClient;
        this.autoDiskCleanupInstallation = autoDiskCleanupInstallation;
        this.networkSharePreparation = networkSharePreparation;
        this.autoDiskFormatInstallation = autoDiskFormatInstallation;
        this.sdCardPreparation = sdCardPreparation;
    }

    Task<Void> installNetworkShareAsync(final VapixDevice device, final InstallationNetworkShareStorageInfo storageInfo,
                                        final CancellationToken ct) {
        // A null storage info faults the first task, and onSuccessTask then skips both preparation
        // and cleanup. Errors in this path are not passed through
        // createTranslateErrorContinuation.
        return validateNetworkShareStorageInfo(storageInfo).onSuccessTask(new Continuation<Void, Task<VapixDisk>>() {
            @Override
            public Task<VapixDisk> then(Task<Void> task) {
                return networkSharePreparation.prepareNetworkShareAsync(device, storageInfo, ct);
            }
        }).onSuccessTask(new Continuation<VapixDisk, Task<Void>>() {
            @Override
            public Task<Void> then(Task<VapixDisk> task) {
                // The disk used for cleanup is the one that network share preparation returns, not
                // a disk looked up by ID.
                return autoDiskCleanupInstallation.setAutoDiskCleanupAsync(device, task.getResult(), ct);
            }
        });
    }

    Task<Void> installSdCardsAsync(final VapixDevice device, final Set<InstallationStorageInfo> storageInfos,
                                   final CancellationToken ct) {
        return disksClient.listDisksAsync(device, ct).onSuccessTask(new Continuation<Collection<VapixDisk>, Task<Void>>() {
            @Override
            public Task<Void> then(final Task<Collection<VapixDisk>> listDisksTask) {
                // The chain starts from an already completed task. With an empty set, the result
                // is a successful null task once the disks have been listed.
                Task<Void> task = Task.forResult(null);
                for (final InstallationStorageInfo storage : storageInfos) {
                    // Each card's step is chained with onSuccessTask, so cards are installed one
                    // after another in the set's iteration order. The first faulted step skips all
                    // later ones.
                    task = task.onSuccessTask(new Continuation<Void, Task<Void>>() {
                        @Override
                        public Task<Void> then(Task<Void> voidTask) throws DiskInstallationException {
                            // The lookup runs inside the step, so an unknown disk ID faults only
                            // from that point in the chain.
                            VapixDisk disk = getDiskWithId(listDisksTask.getResult(), storage.getDiskId());
                            return installSdCardAsync(device, disk, ct);
                        }
                    });
                }

                return task;
            }
        }).continueWith(createTranslateErrorContinuation());
    }

    /**
     * Linear search using exact String equality on the ID. If IDs repeat, the first matching disk
     * in the listed collection wins. If none match, a DiskInstallationException is thrown, which
     * faults the calling step.
     */
    private VapixDisk getDiskWithId(Collection<? extends VapixDisk> disks, String diskId) throws DiskInstallationException {
        for (VapixDisk disk : disks) {
            if (disk.getId().equals(diskId)) {
                return disk;
            }
        }

        throw new DiskInstallationException("No disk found with ID " + diskId);
    }

    private Task<Void> installSdCardAsync(final VapixDevice device, final VapixDisk disk, final CancellationToken ct) {
        // Cleanup runs only if preparation succeeds; a failed preparation skips cleanup but still
        // reaches the error handling below.
        Task<Void> sdCardPreparationTask = sdCardPreparation.prepareSdDiskAsync(device, disk, ct);

        return sdCardPreparationTask.onSuccessTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) {
                return autoDiskCleanupInstallation.setAutoDiskCleanupAsync(device, disk, ct);
            }
        }).continueWithTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) throws DiskInstallationException {
                // The recoverable check must come before the DiskInstallationException check,
                // because DiskRecoverableErrorException is a subclass of it. A recoverable error
                // is logged and falls through to auto format. Any other DiskInstallationException
                // returns the faulted task, so auto format is skipped. Any other error is wrapped
                // and thrown.
                if (task.isFaulted()) {
                    if (task.getError() instanceof DiskRecoverableErrorException) {
                        AxisLog.i("Ignoring recoverable disk installation exception");
                    } else if (task.getError() instanceof DiskInstallationException) {
                        return task.makeVoid();
                    } else {
                        throw new DiskInstallationException(task.getError());
                    }
                }

                return autoDiskFormatInstallation.setAutoFormatAsync(device, disk, ct);
            }
        });
    }

    /**
     * Only checks for null; no field of the storage info is inspected here.
     */
    private Task<Void> validateNetworkShareStorageInfo(InstallationNetworkShareStorageInfo storageInfo) {
        if (storageInfo != null) {
            return Task.forResult(null);
        }

        return Task.forError(new DiskInstallationException("NVR installation result validation failed"));
    }

    private TranslateErrorContinuation<DiskInstallationException> createTranslateErrorContinuation() {
        return new TranslateErrorContinuation<DiskInstallationException>(DiskInstallationException.class) {
            @Override
            protected DiskInstallationException createException(Exception e) {
                // The root cause's message is logged at debug level before it is wrapped as the
                // cause of the new exception.
                AxisLog.d("Converting to DiskInstallation. Root cause was: " + e.getMessage());

                return new DiskInstallationException("Failed to install disks", e);
            }
        };
    }
}
