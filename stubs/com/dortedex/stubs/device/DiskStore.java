/*
 * Stand-in for a network camera / door station / recorder (a VAPIX device), written for this
 * project's tests and runs. Not the device maker's firmware.
 */
package com.dortedex.stubs.device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's disks (an SD card, a recorder's drive, a bound network share), their jobs and
 * the network shares it knows. Each disk has a storage group Storage.S&lt;n&gt; in the
 * parameters (DiskID, CleanupPolicyActive, CleanupMaxAge). Read by tests through
 * {@link DeviceStandIn#disks()}; changed by {@link DiskCgi} and {@link NetworkShareCgi}.
 */
public final class DiskStore {
    /** The disk id of a bound network share. */
    public static final String NETWORK_SHARE_DISK = "NetworkShare";

    public static final class Disk {
        private final String id;
        private final String group;
        private final long totalSizeKb;
        /** File system name to whether the disk can be required to have it. */
        private final Map<String, Boolean> capabilities;
        private volatile String fileSystem;
        private volatile String status;
        private volatile String requiredFileSystem = "none";

        Disk(String id, String group, long totalSizeKb, String fileSystem, String status, Map<String, Boolean> capabilities) {
            this.id = id;
            this.group = group;
            this.totalSizeKb = totalSizeKb;
            this.fileSystem = fileSystem;
            this.status = status;
            this.capabilities = Collections.unmodifiableMap(capabilities);
        }

        public String getId() {
            return id;
        }

        /** The storage group, e.g. "S0" for Storage.S0.*. */
        public String getGroup() {
            return group;
        }

        public String getFileSystem() {
            return fileSystem;
        }

        /** "OK" (mounted), "connected" (not mounted), "disconnected" (no card), "failed". */
        public String getStatus() {
            return status;
        }

        /** Sets the status, e.g. "disconnected" for a card taken out. */
        public void setStatus(String status) {
            this.status = status;
        }

        public String getRequiredFileSystem() {
            return requiredFileSystem;
        }

        long getTotalSizeKb() {
            return totalSizeKb;
        }

        Map<String, Boolean> getCapabilities() {
            return capabilities;
        }

        void setFileSystem(String fileSystem) {
            this.fileSystem = fileSystem;
        }

        void setRequiredFileSystem(String requiredFileSystem) {
            this.requiredFileSystem = requiredFileSystem;
        }

        @Override
        public String toString() {
            return "Disk{" + id + ", " + group + ", " + fileSystem + ", " + status + "}";
        }
    }

    public static final class Share {
        public final String id;
        public final String niceName;
        public final String address;
        public final String share;
        public final String user;
        public final String password;
        /** The disk it is bound to, or null. */
        public final String diskId;

        Share(String id, String niceName, String address, String share, String user, String password, String diskId) {
            this.id = id;
            this.niceName = niceName;
            this.address = address;
            this.share = share;
            this.user = user;
            this.password = password;
            this.diskId = diskId;
        }

        Share withDisk(String disk) {
            return new Share(id, niceName, address, share, user, password, disk);
        }

        @Override
        public String toString() {
            return "Share{" + id + ", " + niceName + ", //" + address + "/" + share + ", user " + user + ", disk " + diskId + "}";
        }
    }

    /** A mount, unmount or format job: its progress goes up by a step at each poll. */
    private static final class Job {
        final String diskId;
        final int step;
        int progress;

        Job(String diskId, int step) {
            this.diskId = diskId;
            this.step = step;
        }
    }

    private final ParameterStore params;
    private final Map<String, Disk> disks = new LinkedHashMap<>();
    private final Map<String, Share> shares = new LinkedHashMap<>();
    private final Map<String, Job> jobs = new LinkedHashMap<>();
    private int lastJob;
    private int lastShare;

    DiskStore(ParameterStore params) {
        this.params = params;
    }

    public synchronized List<Disk> disks() {
        return new ArrayList<>(disks.values());
    }

    /** The disk, or null. */
    public synchronized Disk disk(String id) {
        return disks.get(id);
    }

    public synchronized List<Share> shares() {
        return new ArrayList<>(shares.values());
    }

    /** The share, or null. */
    public synchronized Share share(String id) {
        return shares.get(id);
    }

    /** Adds a disk and its storage group. */
    synchronized Disk addDisk(String id, long totalSizeKb, String fileSystem, String status, Map<String, Boolean> capabilities) {
        String group = "S" + params.freeIndex("Storage", "S");
        params.set("Storage." + group + ".DiskID", id)
                .set("Storage." + group + ".CleanupPolicyActive", "none")
                .set("Storage." + group + ".CleanupMaxAge", "0");
        Disk disk = new Disk(id, group, totalSizeKb, fileSystem, status, capabilities);
        disks.put(id, disk);
        return disk;
    }

    synchronized void removeDisk(String id) {
        Disk disk = disks.remove(id);
        if (disk != null) {
            params.remove("Storage." + disk.group);
        }
    }

    /** Starts a job on the disk; it reaches 100 after {@code polls} job.cgi polls. Returns its id. */
    synchronized String startJob(String diskId, int polls) {
        String id = String.valueOf(++lastJob);
        jobs.put(id, new Job(diskId, (100 + polls - 1) / polls));
        return id;
    }

    /** One poll of the job: its progress after this poll, or -1 for a job the disk does not have. */
    synchronized int pollJob(String id, String diskId) {
        Job job = jobs.get(id);
        if (job == null || (diskId != null && !diskId.equals(job.diskId))) {
            return -1;
        }
        job.progress = Math.min(100, job.progress + job.step);
        return job.progress;
    }

    synchronized String jobDisk(String id) {
        Job job = jobs.get(id);
        return job == null ? null : job.diskId;
    }

    synchronized Share addShare(String niceName, String address, String share, String user, String password) {
        Share added = new Share("share" + (++lastShare), niceName, address, share, user, password, null);
        shares.put(added.id, added);
        return added;
    }

    synchronized void putShare(Share share) {
        shares.put(share.id, share);
    }
}
