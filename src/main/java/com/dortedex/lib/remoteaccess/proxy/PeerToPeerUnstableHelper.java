package com.dortedex.lib.remoteaccess.proxy;

import com.dortedex.lib.log.AxisLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Counts restarts of peer-to-peer streams per device; a device whose direct connection keeps
 * failing is logged as unstable.
 */
public final class PeerToPeerUnstableHelper {
    private static final int UNSTABLE_RESTARTS = 3;
    private static final Map<String, Integer> restarts = new ConcurrentHashMap<>();

    private PeerToPeerUnstableHelper() {
    }

    public static void logRestart(String serialNumber) {
        int count = restarts.merge(serialNumber, 1, Integer::sum);
        if (count >= UNSTABLE_RESTARTS) {
            AxisLog.w("Peer-to-peer connection to " + serialNumber + " unstable: " + count + " restarts");
        }
    }
}
