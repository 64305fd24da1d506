/*
 * Failure type for door station notification setup, thrown for unsupported architectures and used
 * to wrap errors from the install run; it adds no state to the base installation exception.
 */
package com.dortedex.acc.setup.installation.doorstationnotification;

import com.dortedex.acc.setup.installation.DeviceInstallationException;

public class DoorStationNotificationInstallationException extends DeviceInstallationException {
  public DoorStationNotificationInstallationException(final String message) {
    super(message);
  }

  public DoorStationNotificationInstallationException(final String message, final Throwable cause) {
    super(message, cause);
  }

  public DoorStationNotificationInstallationException(final Throwable cause) {
    super(cause);
  }
}
