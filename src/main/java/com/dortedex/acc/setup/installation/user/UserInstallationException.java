package com.dortedex.acc.setup.installation.user;

import com.dortedex.acc.setup.installation.DeviceInstallationException;

/**
 * The site's user could not be set up on a device.
 */
public class UserInstallationException extends DeviceInstallationException {

    public UserInstallationException(String message, Throwable cause) {
        super(message, cause);
    }
}
