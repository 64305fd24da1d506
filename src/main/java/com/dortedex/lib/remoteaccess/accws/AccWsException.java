package com.dortedex.lib.remoteaccess.accws;

/**
 * A request to the cloud service (ACC WS) failed: refused or answered with something unusable.
 */
public class AccWsException extends Exception {
    public AccWsException(String message) {
        super(message);
    }

    public AccWsException(String message, Throwable cause) {
        super(message, cause);
    }
}
