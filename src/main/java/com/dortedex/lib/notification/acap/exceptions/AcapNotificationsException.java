package com.dortedex.lib.notification.acap.exceptions;

/**
 * Configuring the door station notification application on a device failed.
 */
public class AcapNotificationsException extends Exception {
    public AcapNotificationsException(String message) {
        super(message);
    }

    public AcapNotificationsException(String message, Throwable cause) {
        super(message, cause);
    }

    public AcapNotificationsException(Throwable cause) {
        super(cause);
    }
}
