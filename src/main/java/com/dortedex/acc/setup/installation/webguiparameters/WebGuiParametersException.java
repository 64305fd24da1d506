/*
 * Error for failures while setting the camera's web GUI parameters. WebGuiParametersInstallation
 * wraps causes in it with a fixed message; it is a DeviceInstallationException subtype.
 */
package com.dortedex.acc.setup.installation.webguiparameters;

import com.dortedex.acc.setup.installation.DeviceInstallationException;

public class WebGuiParametersException extends DeviceInstallationException {

    public WebGuiParametersException(String message) {
        super(message);
    }

    public WebGuiParametersException(String message, Throwable cause) {
        super(message, cause);
    }

    public WebGuiParametersException(Throwable cause) {
        super(cause);
    }

}
