package com.dortedex.acc.setup.installation;

/**
 * Where a video source records.
 */
public enum StorageType {
    SD_CARD,
    NVR,
    NETWORK_SHARE
}
