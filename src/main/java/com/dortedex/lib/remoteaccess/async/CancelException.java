package com.dortedex.lib.remoteaccess.async;

/**
 * The work was cancelled.
 */
public class CancelException extends Exception {
    public CancelException() {
        super("Cancelled");
    }
}
