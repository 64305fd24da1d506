/*
 * Exception type for failed disk installation steps, a subclass of DeviceInstallationException,
 * built from a message, a message and a cause, or a cause alone.
 */
package com.dortedex.acc.setup.installation.storage;

import com.dortedex.acc.setup.installation.DeviceInstallationException;

public class DiskInstallationException extends DeviceInstallationException {
    public DiskInstallationException(String message) {
        super(message);
    }

    public DiskInstallationException(String message, Throwable cause) {
        super(message, cause);
    }

    public DiskInstallationException(Throwable cause) {
        super(cause);
    }
}
