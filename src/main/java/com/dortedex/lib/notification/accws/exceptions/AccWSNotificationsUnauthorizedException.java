/*
 * Signals that the server answered 401 or 403; AccWsNotificationClient builds it from the response
 * message and code, and it can be caught as AccWsNotificationsException.
 */
package com.dortedex.lib.notification.accws.exceptions;

public class AccWSNotificationsUnauthorizedException extends AccWsNotificationsException {

    public AccWSNotificationsUnauthorizedException(String message) {
        super(message);
    }

    public AccWSNotificationsUnauthorizedException(String message, Throwable cause) {
        super(message, cause);
    }

    public AccWSNotificationsUnauthorizedException(Throwable cause) {
        super(cause);
    }
}
