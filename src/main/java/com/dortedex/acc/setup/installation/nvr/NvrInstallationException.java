/*
 * Installation failure raised for NVR steps; each constructor passes a message, a cause, or both
 * straight to DeviceInstallationException.
 */
package com.dortedex.acc.setup.installation.nvr;

import com.dortedex.acc.setup.installation.DeviceInstallationException;

/** Thrown when the installation fails.
 */
public class NvrInstallationException extends DeviceInstallationException {
    public NvrInstallationException(String msg) {
        super(msg);
    }

    public NvrInstallationException(String msg, Throwable t) {
        super(msg, t);
    }

    public NvrInstallationException(Throwable t) {
        super(t);
    }
}
