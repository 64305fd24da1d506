/*
 * Tracks one device in an installation list: a fixed description and serial number, plus an
 * installation result and task that can change, both starting at UNDEFINED. setInstallationStatus
 * updates the result and task together. The Parcelable methods send all four values as strings,
 * writing and reading them in the same order.
 */
package com.dortedex.acc.setup.wizard.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortedex.acc.setup.installation.DeviceInstallationStatus;
import com.dortedex.acc.setup.installation.DeviceInstallationTask;

public class InstallItem implements Parcelable {

    private final String description;
    private final String serialNumber;
    private DeviceInstallationStatus.Result installationStatus;
    private DeviceInstallationTask deviceInstallationTask;

    public InstallItem(String description, String serialNumber) {
        this.description = description;
        this.serialNumber = serialNumber;
        installationStatus = DeviceInstallationStatus.Result.UNDEFINED;
        deviceInstallationTask = DeviceInstallationTask.UNDEFINED;
    }

    public String getDescription() {
        return description;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public DeviceInstallationStatus.Result getInstallationStatus() {
        return installationStatus;
    }

    public DeviceInstallationTask getDeviceInstallationTask() {
        return deviceInstallationTask;
    }

    /**
     * There is no setter for the result or the task alone. Both must be non-null before the item
     * is written to a Parcel, because writeToParcel calls name() on them.
     */
    public void setInstallationStatus(DeviceInstallationStatus.Result installationStatus, DeviceInstallationTask deviceInstallationTask) {
        this.installationStatus = installationStatus;
        this.deviceInstallationTask = deviceInstallationTask;
    }

    /**
     * Reads in the order writeToParcel writes. A name that is no longer defined in either enum
     * makes valueOf throw IllegalArgumentException.
     */
    protected InstallItem(Parcel in) {
        description = in.readString();
        serialNumber = in.readString();
        installationStatus = DeviceInstallationStatus.Result.valueOf(in.readString());
        deviceInstallationTask = DeviceInstallationTask.valueOf(in.readString());
    }

    public static final Creator<InstallItem> CREATOR = new Creator<InstallItem>() {

        @Override
        public InstallItem createFromParcel(Parcel in) {
            return new InstallItem(in);
        }

        @Override
        public InstallItem[] newArray(int size) {
            return new InstallItem[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Enums are written by name, so renaming a constant breaks reading parcels that were
        // written before the rename.
        dest.writeString(description);
        dest.writeString(serialNumber);
        dest.writeString(installationStatus.name());
        dest.writeString(deviceInstallationTask.name());
    }

}
