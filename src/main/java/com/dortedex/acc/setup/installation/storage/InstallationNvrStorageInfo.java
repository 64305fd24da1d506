/*
 * Holds the connection details of an NVR storage target: host name, port, user name, password and
 * serial number, plus the disk ID kept by the base class. It reports StorageType.NVR. It can be
 * passed in an Android Parcel: writeToParcel writes the disk ID and the five fields in a fixed
 * order, and CREATOR reads them back in the same order through the public constructor. equals and
 * hashCode cover the base class state and all five fields.
 */
package com.dortedex.acc.setup.installation.storage;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortedex.acc.setup.installation.InstallationStorageInfo;
import com.dortedex.acc.setup.installation.StorageType;

/**
 * Storage information for NVR storage
 */
public class InstallationNvrStorageInfo extends InstallationStorageInfo {
    private final String hostName;
    private final int port;
    private final String username;
    private final String password;
    private final String serialNumber;

    public InstallationNvrStorageInfo(String diskId, String hostName, int port, String username, String password,
                                      String serialNumber) {
        super(diskId);
        this.hostName = hostName;
        this.port = port;
        this.username = username;
        this.password = password;
        this.serialNumber = serialNumber;
    }

    public String getHostName() {
        return hostName;
    }

    public int getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public StorageType getStorageType() {
        return StorageType.NVR;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * A null argument is rejected with IllegalArgumentException. Host names are compared with
     * String.equals, so names that differ only in case are different.
     */
    public boolean hasSameHostName(InstallationNvrStorageInfo otherNvr) {
        if (otherNvr == null) {
            throw new IllegalArgumentException("Storage info cannot be null.");
        }

        return hostName.equals(otherNvr.getHostName());
    }

    @Override
    public String toString() {
        // The password appears only as a fixed '<redacted>' marker, never as its value.
        return "InstallationNvrStorageInfo{" +
                "hostName='" + hostName + '\'' +
                ", port=" + port +
                ", username='" + username + '\'' +
                ", password='<redacted>'" +
                ", serialNumber='" + serialNumber + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof InstallationNvrStorageInfo)) return false;
        // The base class's equality must hold before any field here is compared. The instanceof
        // check lets subclass instances take part.
        if (!super.equals(o)) return false;

        InstallationNvrStorageInfo that = (InstallationNvrStorageInfo) o;

        if (port != that.port) return false;
        if (hostName != null ? !hostName.equals(that.hostName) : that.hostName != null) return false;
        if (username != null ? !username.equals(that.username) : that.username != null) return false;
        if (password != null ? !password.equals(that.password) : that.password != null) return false;
        return serialNumber != null ? serialNumber.equals(that.serialNumber) : that.serialNumber == null;

    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, multiplying by 31 at each step, with 0
        // for null strings, so equal objects get equal hash codes.
        int result = super.hashCode();
        result = 31 * result + (hostName != null ? hostName.hashCode() : 0);
        result = 31 * result + port;
        result = 31 * result + (username != null ? username.hashCode() : 0);
        result = 31 * result + (password != null ? password.hashCode() : 0);
        result = 31 * result + (serialNumber != null ? serialNumber.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in createFromParcel exactly; adding a field means
        // changing both places the same way.
        dest.writeString(getDiskId());
        dest.writeString(hostName);
        dest.writeInt(port);
        dest.writeString(username);
        dest.writeString(password);
        dest.writeString(serialNumber);
    }

    public static final Parcelable.Creator<InstallationNvrStorageInfo> CREATOR = new Parcelable.Creator<InstallationNvrStorageInfo>() {
        @Override
        public InstallationNvrStorageInfo createFromParcel(Parcel source) {
            // The reads follow the write order; port is the only int among the strings.
            final String diskId = source.readString();
            final String hostName = source.readString();
            final int port = source.readInt();
            final String username = source.readString();
            final String password = source.readString();
            final String serialNumber = source.readString();

            return new InstallationNvrStorageInfo(diskId, hostName, port, username, password, serialNumber);
        }

        @Override
        public InstallationNvrStorageInfo[] newArray(int size) {
            return new InstallationNvrStorageInfo[size];
        }
    };
}
