/*
 * Returns LocalProxy's mapped port unchanged, but when it is 0 first reports a non-fatal error to
 * analytics carrying the current stack trace, one frame per line.
 */
package com.dortedex.acc.remoteaccess;

import com.dortedex.lib.analytics.DataAnalyticsManager;
import com.dortedex.lib.remoteaccess.proxy.LocalProxy;

import java.util.Arrays;

public class LocalProxyWrapper {

    public static int getMappedPort() {
        int mappedPort = LocalProxy.getMappedPort();

        if (mappedPort == 0) {
            String stackTrace = "Stack trace: " + Arrays.toString(Thread.currentThread().getStackTrace())
                    .replace(",", "\n");
            DataAnalyticsManager.getInstance().logNonFatalError(
                    new Throwable("LocalProxy port was 0, stacktrace: \n" + stackTrace));
        }

        return mappedPort;
    }
}
