package com.dortedex.lib.multiview.stream;

/**
 * Why a cell got no stream request: the device is not reachable, refused the login, or is not
 * known yet.
 */
public enum StreamRequestStatus {
    DISCONNECTED,
    UNAUTHORIZED,
    PENDING
}
