package com.dortedex.lib.remoteaccess.accws;

/**
 * The cloud service (ACC WS) could not be reached at all.
 */
public class AccWsNoContactException extends AccWsException {
    public AccWsNoContactException(String message) {
        super(message);
    }

    public AccWsNoContactException(String message, Throwable cause) {
        super(message, cause);
    }
}
