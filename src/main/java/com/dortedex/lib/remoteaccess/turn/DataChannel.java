package com.dortedex.lib.remoteaccess.turn;

/**
 * A channel through which the local proxy reaches one device remotely.
 */
public final class DataChannel {
    /** Direct peer-to-peer, or relayed through the cloud's TURN server. */
    public enum ConnectionType {
        P2P,
        TURN
    }

    private DataChannel() {
    }
}
