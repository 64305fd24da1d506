/*
 * Signals a failed stream profile installation; it keeps no state of its own, and its three
 * constructors pass a message, a cause or both straight to DeviceInstallationException.
 */
package com.dortedex.acc.setup.installation.streamprofiles;

import com.dortedex.acc.setup.installation.DeviceInstallationException;

public class StreamProfileInstallationException extends DeviceInstallationException {
    public StreamProfileInstallationException(String message) {
        super(message);
    }

    public StreamProfileInstallationException(String message, Throwable cause) {
        super(message, cause);
    }

    public StreamProfileInstallationException(Throwable cause) {
        super(cause);
    }
}
