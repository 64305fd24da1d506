/*
 * Base for installation storage descriptions: it holds a required disk id, leaves the storage type
 * and parcelling to subclasses, and bases equality and hash on the disk id.
 */
package com.dortedex.acc.setup.installation;

import android.os.Parcelable;

public abstract class InstallationStorageInfo implements Parcelable {
  private final String diskId;

  protected InstallationStorageInfo(String diskId) {
    if (diskId == null) {
      throw new IllegalArgumentException("diskId cannot be null");
    }
    this.diskId = diskId;
  }

  public String getDiskId() {
    return diskId;
  }

  public abstract StorageType getStorageType();

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // getClass keeps different storage subclasses unequal even when their disk ids match.
    if (o == null || getClass() != o.getClass()) return false;

    InstallationStorageInfo that = (InstallationStorageInfo) o;

    return diskId.equals(that.diskId);
  }

  @Override
  public int hashCode() {
    return diskId.hashCode();
  }

  @Override
  public String toString() {
    return "InstallationStorageInfo{" +
        "diskId='" + diskId + '\'' +
        '}';
  }
}
