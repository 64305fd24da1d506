package com.dortedex.lib.vapix3.disks;

/**
 * A disk job (mount, unmount, format) running on the device, with its progress in percent.
 */
public class VapixJob {
    private final String diskId;
    private final String jobId;
    private final int progress;

    public VapixJob(String diskId, String jobId, int progress) {
        this.diskId = diskId;
        this.jobId = jobId;
        this.progress = progress;
    }

    public String getDiskId() {
        return diskId;
    }

    public String getJobId() {
        return jobId;
    }

    /**
     * 0 to 100; 100 means the job is done.
     */
    public int getProgress() {
        return progress;
    }

    @Override
    public String toString() {
        return "VapixJob{" + jobId + " on " + diskId + ", progress=" + progress + "}";
    }
}
