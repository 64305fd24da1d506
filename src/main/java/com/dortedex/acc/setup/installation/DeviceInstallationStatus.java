/*
 * An immutable snapshot of one device's installation progress: serial number, total progress from
 * 0 to 100, the current task, a result and an optional exception. The package-private factories
 * cover four states: not started, ongoing, succeeded and failed. The constructor rejects progress
 * out of range and a null task or result. Snapshots can be written to and read from an Android
 * Parcel, and equals and hashCode compare all five fields.
 */
package com.dortedex.acc.setup.installation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Used to track how installation for a particular device is progressing.
 */
public class DeviceInstallationStatus implements Parcelable {

    /**
     * UNDEFINED marks a status that has not finished; only the success and failure factories set
     * the other two values.
     */
    public enum Result {
        SUCCESS, FAILED, UNDEFINED
    }

    private final String deviceSerial;
    private final int deviceTotalProgress;
    private final DeviceInstallationTask task;
    private final Result result;
    private final DeviceInstallationException exception;

    private DeviceInstallationStatus(String deviceSerial, int deviceTotalProgress,
                                     DeviceInstallationTask task, Result result, DeviceInstallationException exception) {

        if (deviceTotalProgress < 0 || deviceTotalProgress > 100) {
            throw new IllegalArgumentException("deviceTotalProgress: " + deviceTotalProgress);
        }

        if (task == null) {
            throw new IllegalArgumentException("task cannot be null");
        }

        if (result == null) {
            throw new IllegalArgumentException("result cannot be null");
        }

        this.deviceSerial = deviceSerial;
        this.deviceTotalProgress = deviceTotalProgress;
        this.task = task;
        this.result = result;
        this.exception = exception;
    }

    /**
     * Equivalent to an ongoing status at progress 0 with task UNDEFINED.
     */
    static DeviceInstallationStatus createNotStartedInstallationStatus(
        String deviceSerial) {
        return createOngoingInstallationStatus(deviceSerial, 0,
            DeviceInstallationTask.UNDEFINED);
    }

    static DeviceInstallationStatus createOngoingInstallationStatus(
        String deviceSerial, int deviceProgress, DeviceInstallationTask task) {
        return new DeviceInstallationStatus(deviceSerial, deviceProgress, task, Result.UNDEFINED, null);
    }

    /**
     * Completion always reports progress 100 with task UNDEFINED and no exception.
     */
    static DeviceInstallationStatus createSuccessfulInstallationStatus(String deviceSerial) {
        return new DeviceInstallationStatus(deviceSerial, 100,
            DeviceInstallationTask.UNDEFINED, Result.SUCCESS, null);
    }

    /**
     * Failure also reports progress 100, but it keeps the task during which the failure happened,
     * along with the cause.
     */
    static DeviceInstallationStatus createFailedInstallationStatus(String deviceSerial, DeviceInstallationException exception, DeviceInstallationTask task) {
        return new DeviceInstallationStatus(deviceSerial, 100, task, Result.FAILED, exception);
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public int getTotalProgress() {
        return deviceTotalProgress;
    }

    public DeviceInstallationTask getTask() {
        return task;
    }

    public Result getResult() {
        return result;
    }

    public DeviceInstallationException getException() {
        return exception;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Enums are written by ordinal, so reordering the DeviceInstallationTask or Result
        // constants changes how written values are read back. The field order must match
        // createFromParcel.
        dest.writeInt(deviceTotalProgress);
        dest.writeInt(task.ordinal());
        dest.writeString(deviceSerial);
        dest.writeInt(result.ordinal());
        // writeValue stores the exception as a Serializable, and the exception may be null.
        dest.writeValue(exception);
    }

    public static final Creator<DeviceInstallationStatus> CREATOR = new Creator<DeviceInstallationStatus>() {
        public DeviceInstallationStatus createFromParcel(Parcel source) {
            int progress = source.readInt();
            DeviceInstallationTask task = DeviceInstallationTask.values()[source.readInt()];
            String serial = source.readString();
            Result result = Result.values()[source.readInt()];
            DeviceInstallationException exception = (DeviceInstallationException) source.readValue(DeviceInstallationException.class.getClassLoader());
            // Goes through the constructor, so out-of-range progress read from a parcel throws
            // IllegalArgumentException.
            return new DeviceInstallationStatus(serial, progress, task, result, exception);
        }

        public DeviceInstallationStatus[] newArray(int size) {
            return new DeviceInstallationStatus[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeviceInstallationStatus status = (DeviceInstallationStatus) o;

        if (deviceTotalProgress != status.deviceTotalProgress) return false;
        if (task != status.task) return false;
        // Calls equals on deviceSerial directly, so it expects a non-null serial; hashCode does
        // the same.
        if (!deviceSerial.equals(status.deviceSerial)) return false;
        if (result != status.result) return false;
        // DeviceInstallationException does not override equals, so two statuses that hold
        // exceptions are equal only when they hold the same exception object.
        return exception != null ? exception.equals(status.exception) : status.exception == null;

    }

    @Override
    public int hashCode() {
        int result1 = deviceTotalProgress;
        result1 = 31 * result1 + task.hashCode();
        result1 = 31 * result1 + deviceSerial.hashCode();
        result1 = 31 * result1 + result.hashCode();
        result1 = 31 * result1 + (exception != null ? exception.hashCode() : 0);
        return result1;
    }

    @Override
    public String toString() {
        return "DeviceInstallationStatus{" +
                "deviceSerial='" + deviceSerial + '\'' +
                ", deviceTotalProgress=" + deviceTotalProgress +
                ", task=" + task +
                ", result=" + result +
                ", exception=" + exception +
                '}';
    }
}
