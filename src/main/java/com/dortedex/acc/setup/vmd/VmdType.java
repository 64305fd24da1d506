package com.dortedex.acc.setup.vmd;

/**
 * Motion detection kinds a device may support; parcelled by ordinal.
 */
public enum VmdType {
    UNKNOWN,
    VMD1,
    VMD2,
    VMD3,
    PIR
}
