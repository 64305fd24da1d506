package com.dortedex.lib.remoteaccess.async;

/**
 * Thrown when something a caller needs is gone, such as an activity that is no longer attached.
 */
public class NullException extends Exception {
    public NullException(String message) {
        super(message);
    }
}
