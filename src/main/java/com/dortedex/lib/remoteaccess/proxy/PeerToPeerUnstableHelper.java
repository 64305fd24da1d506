package com.dortedex.lib.remoteaccess.proxy;

import com.dortedex.lib.analytics.DataAnalyticsManager;
import com.dortedex.lib.log.AxisLog;

/**
 * Notes streams over peer-to-peer channels that had to be restarted.
 */
public final class PeerToPeerUnstableHelper {
    private PeerToPeerUnstableHelper() {
    }

    public static void logRestart(String serialNumber) {
        String message = "Stream over peer-to-peer channel restarted for " + serialNumber;
        AxisLog.i(message);
        DataAnalyticsManager.getInstance().logCrashLogMessage(message);
    }
}
