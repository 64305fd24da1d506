/*
 * A checked exception for installation failures, with a message-only, a message-and-cause and a
 * cause-only constructor.
 */
package com.dortedex.acc.setup.installation;

public class DeviceInstallationException extends Exception {

    public DeviceInstallationException(String message) {
        super(message);
    }

    public DeviceInstallationException(String message, Throwable cause) {
        super(message, cause);
    }

    public DeviceInstallationException(Throwable cause) {
        super(cause);
    }

}
