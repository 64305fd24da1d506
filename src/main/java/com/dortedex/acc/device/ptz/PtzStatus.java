package com.dortedex.acc.device.ptz;

import android.util.SparseArray;

/**
 * Defines possible PTZ statuses when we are interested of whether ptz is supported or not.
 */
public enum PtzStatus {
    UNSUPPORTED(0),
    SUPPORTED(1),
    UNKNOWN(2);

    /**
     * Maps each stored int back to its constant.
     */
    private static SparseArray<PtzStatus> map = new SparseArray<>();
    static {
        for (PtzStatus ptzStatus : PtzStatus.values()) {
            map.put(ptzStatus.value, ptzStatus);
        }
    }

    private final int value;

    PtzStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Overloads the enum's valueOf(String). Any int other than 0, 1 or 2 returns null.
     */
    public static PtzStatus valueOf(int status) {
        return map.get(status);
    }
}
