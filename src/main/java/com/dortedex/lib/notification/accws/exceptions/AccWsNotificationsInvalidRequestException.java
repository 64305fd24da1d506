package com.dortedex.lib.notification.accws.exceptions;

/**
 * Exception thrown by AccWsNotificationClient when response status code is 400 -> bad request.
 */
public class AccWsNotificationsInvalidRequestException extends AccWsNotificationsException {

    /**
     * The client builds the message from the HTTP reason phrase and the status code.
     */
    public AccWsNotificationsInvalidRequestException(final String message) {
        super(message);
    }

    public AccWsNotificationsInvalidRequestException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public AccWsNotificationsInvalidRequestException(final Throwable cause) {
        super(cause);
    }
}
