/*
 * Exception for preparation failures. Its three constructors pass the message, the cause or both
 * to DeviceInstallationException unchanged.
 */
package com.dortedex.acc.setup.installation;

public class PreparationException extends DeviceInstallationException {
  public PreparationException(String message) {
    super(message);
  }

  public PreparationException(String message, Throwable throwable) {
    super(message, throwable);
  }

  public PreparationException(Throwable throwable) {
    super(throwable);
  }
}
