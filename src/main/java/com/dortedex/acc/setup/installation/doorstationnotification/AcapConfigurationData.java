/*
 * Immutable value pairing a salt with a notification server URL, built from two web service calls
 * and handed to the device configuration step; equality and hashing compare both fields and accept
 * nulls.
 */
package com.dortedex.acc.setup.installation.doorstationnotification;

class AcapConfigurationData {
  private final String salt;
  private final String NSUrl;

  AcapConfigurationData(String salt, String nsUrl) {
    this.salt = salt;
    this.NSUrl = nsUrl;
  }

  String getSalt() {
    return salt;
  }

  String getUrl() {
    return NSUrl;
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    AcapConfigurationData that = (AcapConfigurationData) o;

    if (salt != null ? !salt.equals(that.salt) : that.salt != null) return false;
    return NSUrl != null ? NSUrl.equals(that.NSUrl) : that.NSUrl == null;
  }

  @Override public int hashCode() {
    // A null field hashes as 0, so an instance with both fields null hashes to 31 * 0 + 0 = 0 and
    // equals any other such instance.
    int result = salt != null ? salt.hashCode() : 0;
    result = 31 * result + (NSUrl != null ? NSUrl.hashCode() : 0);
    return result;
  }

  @Override public String toString() {
    return "AcapConfigurationData{"
        + "salt='" + salt + '\''
        + ", NSUrl='" + NSUrl + '\''
        + '}';
  }
}
