/*
 * Error for a failed VMD3 installation; it extends VmdInstallationException, so handlers of the
 * broader VMD error also catch it.
 */
package com.dortedex.acc.setup.installation.vmd;

public class Vmd3InstallationException extends VmdInstallationException {

    public Vmd3InstallationException(String message) {
        super(message);
    }

    public Vmd3InstallationException(String message, Throwable cause) {
        super(message, cause);
    }

    public Vmd3InstallationException(Throwable cause) {
        super(cause);
    }

}
