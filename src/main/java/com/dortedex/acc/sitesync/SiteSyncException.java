/*
 * Checked exception for site sync failures; the REST client wraps missing bodies and HTTP errors
 * in it or its subclasses.
 */
package com.dortedex.acc.sitesync;

class SiteSyncException extends Exception {
    SiteSyncException(String message) {
        super(message);
    }

    SiteSyncException(String message, Throwable cause) {
        super(message, cause);
    }

    SiteSyncException(Throwable cause) {
        super(cause);
    }
}
