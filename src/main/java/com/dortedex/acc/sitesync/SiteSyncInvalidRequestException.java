/*
 * Signals an HTTP 400 answer from the site sync REST service; SiteSyncRestClient throws it with
 * the response message and code.
 */
package com.dortedex.acc.sitesync;

class SiteSyncInvalidRequestException extends SiteSyncException {
    SiteSyncInvalidRequestException(String message) {
        super(message);
    }

    SiteSyncInvalidRequestException(String message, Throwable cause) {
        super(message, cause);
    }

    SiteSyncInvalidRequestException(Throwable cause) {
        super(cause);
    }
}
