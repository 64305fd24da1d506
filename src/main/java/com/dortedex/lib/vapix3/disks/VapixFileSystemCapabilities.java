package com.dortedex.lib.vapix3.disks;

/**
 * One file system a disk supports, and whether the disk can be required to have it (the device
 * then formats it to that file system by itself).
 */
public class VapixFileSystemCapabilities {
    private final VapixDiskFileSystem fileSystem;
    private final boolean requiredFsSupported;

    public VapixFileSystemCapabilities(VapixDiskFileSystem fileSystem, boolean requiredFsSupported) {
        this.fileSystem = fileSystem;
        this.requiredFsSupported = requiredFsSupported;
    }

    public VapixDiskFileSystem getFileSystem() {
        return fileSystem;
    }

    public boolean isRequiredFsSupported() {
        return requiredFsSupported;
    }
}
