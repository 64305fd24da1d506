package com.dortedex.lib.remoteaccess.accws;

/**
 * A request to the cloud service (ACC WS) failed or was answered with an error.
 */
public class AccWsException extends Exception {
    public AccWsException(String message) {
        super(message);
    }

    public AccWsException(String message, Throwable cause) {
        super(message, cause);
    }

    public AccWsException(Throwable cause) {
        super(cause);
    }
}
