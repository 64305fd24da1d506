/*
 * Exception for failures while installing recording action rules; it is a
 * DeviceInstallationException with message, message-and-cause and cause-only constructors that
 * pass through to the superclass.
 */
package com.dortedex.acc.setup.installation.actionrules;

import com.dortedex.acc.setup.installation.DeviceInstallationException;

public class ActionRulesInstallationException extends DeviceInstallationException {
    public ActionRulesInstallationException(String detailMessage) {
        super(detailMessage);
    }

    public ActionRulesInstallationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ActionRulesInstallationException(Throwable throwable) {
        super(throwable);
    }
}
