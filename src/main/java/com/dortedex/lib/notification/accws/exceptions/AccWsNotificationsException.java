package com.dortedex.lib.notification.accws.exceptions;

/**
 * Generic exception thrown by AccWsNotificationClient when no more detailed information can
 * be retrieved from the response coming from the server.
 */
public class AccWsNotificationsException extends Exception {

    /**
     * This is the base of the client's specific exceptions, so catching it also covers invalid
     * request, unauthorized and no-contact failures.
     */
    public AccWsNotificationsException(final String message) {
        super(message);
    }

    public AccWsNotificationsException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public AccWsNotificationsException(final Throwable cause) {
        super(cause);
    }
}
