/*
 * An immutable snapshot of an installation's progress: its id, current task, overall percentage
 * and one status per device. The constructor validates every argument and stores a read-only copy
 * of the device list, so later changes to the caller's list do not show through. isDone and
 * isSuccessful derive the outcome from the task and the per-device results. writeToParcel and
 * CREATOR move the snapshot across Android parcels.
 */
package com.dortedex.acc.setup.installation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InstallationStatus implements Parcelable {
  private final String id;
  private final InstallationTask installationTask;
  private final int totalProgress;
  private final List<DeviceInstallationStatus> deviceInstallationStatuses;

  InstallationStatus(String id,
                     InstallationTask installationTask,
                     int totalProgress,
                     List<DeviceInstallationStatus> deviceInstallationStatuses) {
    if (id == null) {
      throw new IllegalArgumentException("id");
    }
    if (installationTask == null) {
      throw new IllegalArgumentException("installationTask");
    }
    if (deviceInstallationStatuses == null) {
      throw new IllegalArgumentException("deviceInstallationStatuses");
    }
    // Progress is a percentage, so 0 and 100 are accepted, while for example 101 or -1 throws.
    if (totalProgress < 0 || totalProgress > 100) {
      throw new IllegalArgumentException("totalProgress: " + totalProgress);
    }
    this.id = id;
    this.installationTask = installationTask;
    this.totalProgress = totalProgress;
    this.deviceInstallationStatuses = Collections.unmodifiableList(
        new ArrayList<>(deviceInstallationStatuses));
  }

  public String getId() {
    return id;
  }

  public InstallationTask getInstallationTask() {
    return installationTask;
  }

  public int getTotalProgress() {
    return totalProgress;
  }

  /**
   * @return Returns true if the installation is done (either failed or succeeded). Otherwise false.
   */
  public boolean isDone() {
    return installationTask == InstallationTask.DONE;
  }

  /**
   * @return Returns true if the installation is done and successful, otherwise false.
   */
  public boolean isSuccessful() {
    // A finished installation counts as successful only when no device reports a result other than
    // SUCCESS. With task DONE and an empty device list this returns true. With one SUCCESS and one
    // other result it returns false.
    if (!isDone()) {
      return false;
    }
    for (DeviceInstallationStatus status : deviceInstallationStatuses) {
      if (status.getResult() != DeviceInstallationStatus.Result.SUCCESS) {
        return false;
      }
    }
    return true;
  }

  public List<DeviceInstallationStatus> getDeviceInstallationStatuses() {
    return deviceInstallationStatuses;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    // The task is stored by ordinal, so the parcel format depends on the declaration order of
    // InstallationTask. createFromParcel maps the int back through values().
    dest.writeInt(installationTask.ordinal());
    dest.writeInt(totalProgress);
    dest.writeTypedList(deviceInstallationStatuses);
  }

  public static final Parcelable.Creator<InstallationStatus> CREATOR = new Parcelable.Creator<InstallationStatus>() {
    public InstallationStatus createFromParcel(Parcel in) {
      String id = in.readString();
      InstallationTask installationTask = InstallationTask.values()[in.readInt()];
      int totalProgress = in.readInt();
      // The typed list is rebuilt with DeviceInstallationStatus.CREATOR and then copied again by
      // the constructor, which also re-checks nulls and the progress range.
      List<DeviceInstallationStatus> deviceInstallationStatuses =
          in.createTypedArrayList(DeviceInstallationStatus.CREATOR);
      return new InstallationStatus(id, installationTask, totalProgress,
          deviceInstallationStatuses);
    }

    public InstallationStatus[] newArray(int size) {
      return new InstallationStatus[size];
    }
  };

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    InstallationStatus that = (InstallationStatus) o;

    if (totalProgress != that.totalProgress) return false;
    if (!id.equals(that.id)) return false;
    if (installationTask != that.installationTask) return false;
    // List equality is element by element in order, so the same device statuses in a different
    // order make two snapshots unequal.
    return deviceInstallationStatuses.equals(that.deviceInstallationStatuses);
  }

  @Override
  public int hashCode() {
    int result = id.hashCode();
    result = 31 * result + installationTask.hashCode();
    result = 31 * result + totalProgress;
    result = 31 * result + deviceInstallationStatuses.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return "InstallationStatus{" +
        "id='" + id + '\'' +
        ", installationTask=" + installationTask +
        ", totalProgress=" + totalProgress +
        ", deviceInstallationStatuses=" + deviceInstallationStatuses +
        '}';
  }
}
