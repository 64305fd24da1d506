/*
 * Pairs a video source's index and name with the storage it records to, and moves all three across
 * Android parcels. Name and storage may be null. equals treats two nulls as equal, and hashCode
 * counts a null as 0.
 */
package com.dortedex.acc.setup.installation;

import android.os.Parcel;
import android.os.Parcelable;

public class InstallationVideoSource implements Parcelable {
  private final int index;
  private final String name;
  private final InstallationStorageInfo storageInfo;

  public InstallationVideoSource(int index, String name, InstallationStorageInfo storageInfo) {
    this.index = index;
    this.name = name;
    this.storageInfo = storageInfo;
  }

  public int getIndex() {
    return index;
  }

  public String getName() {
    return name;
  }

  public InstallationStorageInfo getStorageInfo() {
    return storageInfo;
  }

  @Override
  public String toString() {
    return "InstallationVideoSource{" +
        "index=" + index +
        ", name='" + name + '\'' +
        ", storageInfo=" + storageInfo +
        '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    InstallationVideoSource that = (InstallationVideoSource) o;

    if (index != that.index) return false;
    if (name != null ? !name.equals(that.name) : that.name != null) return false;
    return storageInfo == null ? that.storageInfo == null : storageInfo.equals(that.storageInfo);
  }

  @Override
  public int hashCode() {
    int result = index;
    result = 31 * result + (name != null ? name.hashCode() : 0);
    result = 31 * result + (storageInfo != null ? storageInfo.hashCode() : 0);
    return result;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(index);
    dest.writeString(name);
    // writeParcelable records the concrete storage class alongside its data. The reader can then
    // pick that subclass's CREATOR even though the field is typed as the abstract base.
    dest.writeParcelable(storageInfo, flags);
  }

  public static final Parcelable.Creator<InstallationVideoSource> CREATOR = new Parcelable.Creator
      <InstallationVideoSource>() {
    public InstallationVideoSource createFromParcel(Parcel in) {
      int index = in.readInt();
      String name = in.readString();
      // The base type's class loader resolves the subclass name written by writeParcelable. The
      // read order of index, name and storage matches writeToParcel.
      InstallationStorageInfo storageInfo =
          in.readParcelable(InstallationStorageInfo.class.getClassLoader());
      return new InstallationVideoSource(index, name, storageInfo);
    }

    public InstallationVideoSource[] newArray(int size) {
      return new InstallationVideoSource[size];
    }
  };
}
