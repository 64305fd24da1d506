/*
 * A checked exception type whose three constructors pass a message, a cause, or both straight to
 * Exception.
 */
package com.dortedex.acc.notifications.exceptions;

public class NotificationsException extends Exception {

    public NotificationsException(String message) {
        super(message);
    }

    public NotificationsException(String message, Throwable cause) {
        super(message, cause);
    }

    public NotificationsException(Throwable cause) {
        super(cause);
    }

}
