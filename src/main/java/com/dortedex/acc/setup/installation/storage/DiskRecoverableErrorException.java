/*
 * Subclass of DiskInstallationException that DiskInstallation's SD card install logs and passes
 * over, going on to auto format instead of stopping.
 */
package com.dortedex.acc.setup.installation.storage;

class DiskRecoverableErrorException extends DiskInstallationException {
    public DiskRecoverableErrorException(String message) {
        super(message);
    }

    public DiskRecoverableErrorException(String message, Throwable cause) {
        super(message, cause);
    }

    public DiskRecoverableErrorException(Throwable cause) {
        super(cause);
    }
}
