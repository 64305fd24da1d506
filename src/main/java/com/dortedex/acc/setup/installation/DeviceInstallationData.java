/*
 * Holds the results gathered for one device during installation: its multiport view status,
 * network-share storage info, a remote access salt, whether remote access is possible, and a
 * device fingerprint. It is a mutable bean filled through setters. Its equals, hashCode and
 * toString cover all five fields, so two instances holding the same values compare equal.
 */
package com.dortedex.acc.setup.installation;

import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatus;

public class DeviceInstallationData {

    private MultiPortMultiViewStatus multiPortMultiViewStatus;
    private InstallationNetworkShareStorageInfo networkShareStorageInfo;
    private String remoteAccessSalt;
    /**
     * Stays false until a caller sets it.
     */
    private boolean remoteAccessPossible = false;
    /**
     * Read and written through get/setDeviceFingerprint, not through accessors named after the
     * field.
     */
    private String fingerprint;

    public MultiPortMultiViewStatus getMultiPortMultiViewStatus() {
        return multiPortMultiViewStatus;
    }

    public void setMultiPortMultiViewStatus(MultiPortMultiViewStatus multiPortMultiViewStatus) {
        this.multiPortMultiViewStatus = multiPortMultiViewStatus;
    }

    public void setNetworkShareStorageInfo(InstallationNetworkShareStorageInfo networkShareStorageInfo) {
        this.networkShareStorageInfo = networkShareStorageInfo;
    }

    public InstallationNetworkShareStorageInfo getNetworkShareStorageInfo() {
        return networkShareStorageInfo;
    }

    public void setRemoteAccessSalt(String remoteAccessSalt) {
        this.remoteAccessSalt = remoteAccessSalt;
    }

    public String getRemoteAccessSalt() {
        return remoteAccessSalt;
    }

    public void setRemoteAccessPossible(boolean remoteAccessPossible) {
        this.remoteAccessPossible = remoteAccessPossible;
    }

    public boolean isRemoteAccessPossible() {
        return remoteAccessPossible;
    }

    public void setDeviceFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public String getDeviceFingerprint() {
        return fingerprint;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means an instance of a subclass never equals an instance of this
        // class.
        if (o == null || getClass() != o.getClass()) return false;

        DeviceInstallationData that = (DeviceInstallationData) o;

        if (remoteAccessPossible != that.remoteAccessPossible) return false;
        // Compares multiPortMultiViewStatus by reference, while the other object fields go through
        // equals, with null handled on either side.
        if (multiPortMultiViewStatus != that.multiPortMultiViewStatus) return false;
        if (networkShareStorageInfo != null ? !networkShareStorageInfo.equals(that.networkShareStorageInfo) : that.networkShareStorageInfo != null)
            return false;
        if (remoteAccessSalt != null ? !remoteAccessSalt.equals(that.remoteAccessSalt) : that.remoteAccessSalt != null)
            return false;
        return fingerprint != null ? fingerprint.equals(that.fingerprint) : that.fingerprint == null;
    }

    @Override
    public int hashCode() {
        // Combines the fields in the same order as equals, using the 31-multiplier scheme; null
        // fields add 0 and the boolean adds 1 or 0.
        int result = multiPortMultiViewStatus != null ? multiPortMultiViewStatus.hashCode() : 0;
        result = 31 * result + (networkShareStorageInfo != null ? networkShareStorageInfo.hashCode() : 0);
        result = 31 * result + (remoteAccessSalt != null ? remoteAccessSalt.hashCode() : 0);
        result = 31 * result + (remoteAccessPossible ? 1 : 0);
        result = 31 * result + (fingerprint != null ? fingerprint.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints every field, including the salt and the fingerprint, as plain text.
        return "DeviceInstallationData{" +
                "multiPortMultiViewStatus=" + multiPortMultiViewStatus +
                ", networkShareStorageInfo=" + networkShareStorageInfo +
                ", remoteAccessSalt='" + remoteAccessSalt + '\'' +
                ", remoteAccessPossible=" + remoteAccessPossible +
                ", fingerprint='" + fingerprint + '\'' +
                '}';
    }
}
