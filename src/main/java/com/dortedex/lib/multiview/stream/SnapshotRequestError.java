package com.dortedex.lib.multiview.stream;

/**
 * Why a cell got no snapshot.
 */
public enum SnapshotRequestError {
    DISCONNECTED,
    UNAUTHORIZED,
    FAILED
}
