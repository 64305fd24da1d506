/*
 * Answers whether a disk supports a given file system, using the device's capabilities for that
 * disk. The async methods fetch the capabilities with DisksClient and pass them to the matching
 * static check. The static checks can also be used directly on capabilities that were already
 * fetched. The auto format check also needs the entry's required-fs flag; plain support only needs
 * an entry with the same file system.
 */
package com.dortedex.acc.setup.installation.storage;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.disks.DisksClient;
import com.dortedex.lib.vapix3.disks.VapixDisk;
import com.dortedex.lib.vapix3.disks.VapixDiskCapabilities;
import com.dortedex.lib.vapix3.disks.VapixDiskFileSystem;
import com.dortedex.lib.vapix3.disks.VapixFileSystemCapabilities;

public class FileSystemSupport {
    private DisksClient disksClient;

    public FileSystemSupport() {
        this(new DisksClient());
    }

    public FileSystemSupport(DisksClient disksClient) {
        this.disksClient = disksClient;
    }

    public Task<Boolean> isAutoFormatSupportedAsync(final VapixDiskFileSystem finalFileSystem, VapixDisk disk, VapixDevice device, CancellationToken token) {
        // onSuccess is used, so if fetching the capabilities fails, the task faults instead of
        // returning false.
        return disksClient.getDiskCapabilitiesAsync(disk.getId(), device, token)
                .onSuccess(new Continuation<VapixDiskCapabilities, Boolean>() {
                    @Override
                    public Boolean then(Task<VapixDiskCapabilities> task) {
                        return isAutoFormatSupported(finalFileSystem, task.getResult());
                    }
                });
    }

    public Task<Boolean> isFileSystemSupportedAsync(final VapixDiskFileSystem finalFileSystem, VapixDisk disk,
                                                    VapixDevice device, CancellationToken token) {
        return disksClient.getDiskCapabilitiesAsync(disk.getId(), device, token)
                .onSuccess(new Continuation<VapixDiskCapabilities, Boolean>() {
                    @Override
                    public Boolean then(Task<VapixDiskCapabilities> task) {
                        return isFileSystemSupported(finalFileSystem, task.getResult());
                    }
                });
    }

    /**
     * Returns true on the first entry whose file system is the same reference and whose
     * required-fs flag is set. With several entries for the same file system, any one with the
     * flag is enough. An empty list gives false.
     */
    public static boolean isAutoFormatSupported(VapixDiskFileSystem system, VapixDiskCapabilities capabilities) {
        for (VapixFileSystemCapabilities fsCapabilities : capabilities.getFileSystems()) {
            if (fsCapabilities.getFileSystem() == system && fsCapabilities.isRequiredFsSupported()) {
                return true;
            }
        }

        return false;
    }

    /**
     * The result is a boxed Boolean, but only true or false is ever returned here.
     */
    public static Boolean isFileSystemSupported(VapixDiskFileSystem system, VapixDiskCapabilities capabilities) {
        for (VapixFileSystemCapabilities fsCapabilities : capabilities.getFileSystems()) {
            if (fsCapabilities.getFileSystem() == system) {
                return true;
            }
        }

        return false;
    }
}
