/*
 * Error type for the audio installation step; as a DeviceInstallationException it is caught by
 * general installation-failure handling.
 */
package com.dortedex.acc.setup.installation.audio;

import com.dortedex.acc.setup.installation.DeviceInstallationException;

public class AudioInstallationException extends DeviceInstallationException {

    public AudioInstallationException(String message) {
        super(message);
    }

    public AudioInstallationException(String message, Throwable cause) {
        super(message, cause);
    }

    public AudioInstallationException(Throwable cause) {
        super(cause);
    }

}
