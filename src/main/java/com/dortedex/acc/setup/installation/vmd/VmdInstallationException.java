/*
 * Error for VMD installation failures. VmdInstallation wraps errors in it, and
 * Vmd3InstallationException extends it; it is a DeviceInstallationException subtype.
 */
package com.dortedex.acc.setup.installation.vmd;

import com.dortedex.acc.setup.installation.DeviceInstallationException;

public class VmdInstallationException extends DeviceInstallationException {

    public VmdInstallationException(String message) {
        super(message);
    }

    public VmdInstallationException(String message, Throwable cause) {
        super(message, cause);
    }

    public VmdInstallationException(Throwable cause) {
        super(cause);
    }
}
