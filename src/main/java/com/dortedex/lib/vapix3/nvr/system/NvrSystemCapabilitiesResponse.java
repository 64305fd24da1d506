package com.dortedex.lib.vapix3.nvr.system;

/**
 * How much the recorder can record, and for how many cameras.
 */
public class NvrSystemCapabilitiesResponse {
    private final int recordingCapacity;
    private final int maxNbrOfDevices;

    public NvrSystemCapabilitiesResponse(int recordingCapacity, int maxNbrOfDevices) {
        this.recordingCapacity = recordingCapacity;
        this.maxNbrOfDevices = maxNbrOfDevices;
    }

    /**
     * The storage for recordings, in the unit share quotas are given in.
     */
    public int getRecordingCapacity() {
        return recordingCapacity;
    }

    public int getMaxNbrOfDevices() {
        return maxNbrOfDevices;
    }
}
