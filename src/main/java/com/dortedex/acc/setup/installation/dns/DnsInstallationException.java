/*
 * Signals a failure of the DNS step; DnsNotFoundException extends it for the case where the phone
 * has no DNS, and each constructor passes its message and cause straight to
 * DeviceInstallationException.
 */
package com.dortedex.acc.setup.installation.dns;

import com.dortedex.acc.setup.installation.DeviceInstallationException;

public class DnsInstallationException extends DeviceInstallationException {

    public DnsInstallationException(String detailMessage) {
        super(detailMessage);
    }

    public DnsInstallationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DnsInstallationException(Throwable throwable) {
        super(throwable);
    }

}
