package com.dortedex.lib.remoteaccess.turn;

/**
 * A data channel to a device reached remotely.
 */
public final class DataChannel {
    /** How the channel reaches the device: directly (peer to peer) or through a TURN relay. */
    public enum ConnectionType {
        P2P,
        TURN
    }

    private DataChannel() {
    }
}
