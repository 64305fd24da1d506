/*
 * Subtype of AccWsNotificationsException for an invalid server response; each constructor hands
 * its message, cause or both straight to the parent, so handlers for the parent also catch it.
 */
package com.dortedex.lib.notification.accws.exceptions;

/**
 * Exception for an invalid response from the server.
 */
public class AccWsNotificationsInvalidResponseException extends AccWsNotificationsException {

    public AccWsNotificationsInvalidResponseException(final String message) {
        super(message);
    }

    public AccWsNotificationsInvalidResponseException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public AccWsNotificationsInvalidResponseException(final Throwable cause) {
        super(cause);
    }
}
