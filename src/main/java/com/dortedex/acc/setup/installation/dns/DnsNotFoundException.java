package com.dortedex.acc.setup.installation.dns;

/**
 * Exception to throw if no valid DNS information is found in the mobile device.
 */
public class DnsNotFoundException extends DnsInstallationException {

    /**
     * Thrown by DnsInstallation only when the device's name servers are empty and the phone
     * reports none.
     */
    public DnsNotFoundException(String detailMessage) {
        super(detailMessage);
    }

    public DnsNotFoundException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DnsNotFoundException(Throwable throwable) {
        super(throwable);
    }
}
