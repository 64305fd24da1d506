/*
 * Describes SD-card storage for an installation, identified only by the disk id held in the base
 * class, and carries it across Android parcels.
 */
package com.dortedex.acc.setup.installation;

import android.os.Parcel;
import android.os.Parcelable;

public final class InstallationSdCardStorageInfo extends InstallationStorageInfo {

  public InstallationSdCardStorageInfo(String diskId) {
    super(diskId);
  }

  @Override
  public StorageType getStorageType() {
    return StorageType.SD_CARD;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The disk id is the only parcelled value. createFromParcel passes it back to the constructor,
    // which rejects null.
    dest.writeString(getDiskId());
  }

  public static final Parcelable.Creator<InstallationSdCardStorageInfo> CREATOR =
      new Parcelable.Creator<InstallationSdCardStorageInfo>() {
        public InstallationSdCardStorageInfo createFromParcel(Parcel in) {
          String diskId = in.readString();
          return new InstallationSdCardStorageInfo(diskId);
        }

        public InstallationSdCardStorageInfo[] newArray(int size) {
          return new InstallationSdCardStorageInfo[size];
        }
      };

  @Override
  public String toString() {
    return "InstallationSdCardStorageInfo{} " + super.toString();
  }
}
