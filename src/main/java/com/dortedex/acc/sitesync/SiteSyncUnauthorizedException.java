/*
 * A SiteSyncException subtype whose three constructors only forward a message, a cause, or both to
 * the superclass, so callers can catch this case separately.
 */
package com.dortedex.acc.sitesync;

/**
 * Indicates that the operation was unauthorized.
 */
class SiteSyncUnauthorizedException extends SiteSyncException {
    SiteSyncUnauthorizedException(String detailMessage) {
        super(detailMessage);
    }

    SiteSyncUnauthorizedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    SiteSyncUnauthorizedException(Throwable throwable) {
        super(throwable);
    }
}
