package com.dortedex.lib.vapix3;

/**
 * The device refused the user name or password.
 */
public class InvalidCredentialsVapixException extends VapixException {
    public InvalidCredentialsVapixException(String message) {
        super(message);
    }

    public InvalidCredentialsVapixException(Throwable cause) {
        super(cause);
    }

    public InvalidCredentialsVapixException(String message, Throwable cause) {
        super(message, cause);
    }
}
