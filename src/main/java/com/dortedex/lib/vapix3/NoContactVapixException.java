package com.dortedex.lib.vapix3;

/**
 * The device could not be reached.
 */
public class NoContactVapixException extends VapixException {
    public NoContactVapixException(String message) {
        super(message);
    }

    public NoContactVapixException(Throwable cause) {
        super(cause);
    }

    public NoContactVapixException(String message, Throwable cause) {
        super(message, cause);
    }
}
