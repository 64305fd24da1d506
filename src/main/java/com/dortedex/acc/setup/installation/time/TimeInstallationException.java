/*
 * Signals failed time configuration; installTimeAsync creates it with a fixed message and the
 * cause, and each constructor passes its arguments straight to DeviceInstallationException.
 */
package com.dortedex.acc.setup.installation.time;

import com.dortedex.acc.setup.installation.DeviceInstallationException;

public class TimeInstallationException extends DeviceInstallationException {

    public TimeInstallationException(String message) {
        super(message);
    }

    public TimeInstallationException(String message, Throwable cause) {
        super(message, cause);
    }

    public TimeInstallationException(Throwable cause) {
        super(cause);
    }

}
