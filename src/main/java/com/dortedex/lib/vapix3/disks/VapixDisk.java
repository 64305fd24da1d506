package com.dortedex.lib.vapix3.disks;

/**
 * A disk as the device lists it: an SD card slot ("SD_DISK"), a bound network share
 * ("NetworkShare"), ...
 */
public class VapixDisk {
    private final String id;
    private final String group;
    private final VapixDiskFileSystem fileSystem;
    private final String status;

    public VapixDisk(String id, String group, VapixDiskFileSystem fileSystem, String status) {
        this.id = id;
        this.group = group;
        this.fileSystem = fileSystem;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    /**
     * The storage group the disk's parameters live under, e.g. "S0" for Storage.S0.*.
     */
    public String getGroup() {
        return group;
    }

    /**
     * The file system on the disk; null when the device names one this library does not know.
     */
    public VapixDiskFileSystem getFileSystem() {
        return fileSystem;
    }

    /**
     * The device's status word: "OK" (mounted), "connected", "disconnected", "failed", ...
     */
    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "VapixDisk{" + id + ", group=" + group + ", fileSystem=" + fileSystem + ", status=" + status + "}";
    }
}
