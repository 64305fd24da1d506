package com.dortedex.lib.remoteaccess.acap.setup;

/**
 * The remote access ACAP's one-time setup failed: no contact, or an answer other than OK.
 */
public class AcapConfigurationException extends Exception {
    public AcapConfigurationException(String message) {
        super(message);
    }

    public AcapConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
