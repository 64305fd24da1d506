package com.dortedex.lib.notification.accws.exceptions;

/**
 * Exception thrown by AccWsNotificationClient when the server can not be contacted.
 */
public class AccWsNotificationsNoContactException extends AccWsNotificationsException {

    public AccWsNotificationsNoContactException(final String message) {
        super(message);
    }

    public AccWsNotificationsNoContactException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * The client wraps the IOException from a failed request here and keeps it as the cause.
     */
    public AccWsNotificationsNoContactException(final Throwable cause) {
        super(cause);
    }
}
