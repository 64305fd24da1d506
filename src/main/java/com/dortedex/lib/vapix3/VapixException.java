package com.dortedex.lib.vapix3;

/**
 * A request to a device failed.
 */
public class VapixException extends Exception {
    public VapixException(String message) {
        super(message);
    }

    public VapixException(Throwable cause) {
        super(cause);
    }

    public VapixException(String message, Throwable cause) {
        super(message, cause);
    }
}
