/*
 * Makes ext4 the required file system of a disk, but only if the disk's capabilities say auto
 * format is supported for ext4. The FileSystemSupport check runs first, and its boolean chooses
 * the path. False logs and completes with null; true calls
 * DisksClient.setDiskRequiredFileSystemAsync. If the check fails, onSuccessTask skips the
 * continuation, and the fault goes to the caller.
 */
package com.dortedex.acc.setup.installation.storage;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.disks.DisksClient;
import com.dortedex.lib.vapix3.disks.VapixDisk;
import com.dortedex.lib.vapix3.disks.VapixDiskFileSystem;

class AutoDiskFormatInstallation {
    private final DisksClient disksClient;
    private FileSystemSupport fileSystemSupport;

    AutoDiskFormatInstallation() {
        this(new DisksClient(), new FileSystemSupport());
    }

    AutoDiskFormatInstallation(DisksClient disksClient, FileSystemSupport fileSystemSupport) {
        this.disksClient = disksClient;
        this.fileSystemSupport = fileSystemSupport;
    }

    Task<Void> setAutoFormatAsync(final VapixDevice finalDevice, final VapixDisk finalDisk, final CancellationToken finalCt) {
        return fileSystemSupport
                .isAutoFormatSupportedAsync(VapixDiskFileSystem.EXT4, finalDisk, finalDevice, finalCt)
                .onSuccessTask(new Continuation<Boolean, Task<Void>>() {

                    @Override
                    public Task<Void> then(Task<Boolean> task) {
                        // An unsupported file system does not count as an error: the task
                        // completes successfully with a null result and nothing is written to the
                        // device.
                        if (!task.getResult()) {
                            AxisLog.i("Don't set auto format for " + finalDevice +
                                    " since EXT4 wasn't a supported file system.");
                            return Task.forResult(null);
                        }
                        AxisLog.i("Enabling auto format of " + finalDisk.getId() + " on " +
                                finalDevice.getAddress() + " with file system ext4");

                        return disksClient.setDiskRequiredFileSystemAsync(finalDisk.getId(),
                                VapixDiskFileSystem.EXT4, finalDevice, finalCt);
                    }
                });
    }
}
