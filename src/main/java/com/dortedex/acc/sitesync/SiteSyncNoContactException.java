/*
 * Signals that the service could not be reached: SiteSyncRestClient wraps the IOException from a
 * call in it.
 */
package com.dortedex.acc.sitesync;

class SiteSyncNoContactException extends SiteSyncException {
    SiteSyncNoContactException(String message) {
        super(message);
    }

    SiteSyncNoContactException(String message, Throwable cause) {
        super(message, cause);
    }

    SiteSyncNoContactException(Throwable cause) {
        super(cause);
    }
}
