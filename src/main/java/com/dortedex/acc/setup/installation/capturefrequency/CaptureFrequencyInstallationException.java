/*
 * Signals a failure of the capture frequency step, created by CaptureFrequencyInstallation's error
 * translation; each constructor passes a message, a cause, or both straight to
 * DeviceInstallationException.
 */
package com.dortedex.acc.setup.installation.capturefrequency;

import com.dortedex.acc.setup.installation.DeviceInstallationException;

public class CaptureFrequencyInstallationException extends DeviceInstallationException {

    public CaptureFrequencyInstallationException(String detailMessage) {
        super(detailMessage);
    }

    public CaptureFrequencyInstallationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public CaptureFrequencyInstallationException(Throwable throwable) {
        super(throwable);
    }
}
