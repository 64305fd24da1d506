/*
 * Error type for remote access installation failures; it extends DeviceInstallationException and
 * only forwards a message, a cause or both, adding no state of its own.
 */
package com.dortedex.acc.setup.installation.remoteaccess;

import com.dortedex.acc.setup.installation.DeviceInstallationException;

public class RemoteAccessInstallationException extends DeviceInstallationException {

    public RemoteAccessInstallationException(String detailMessage) {
        super(detailMessage);
    }

    public RemoteAccessInstallationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public RemoteAccessInstallationException(Throwable throwable) {
        super(throwable);
    }
}
