/*
 * Binds one video source to its device configuration as an Android Pair, so list rows can get a
 * display name, an id and the assigned storage's icon, label and presence. Every storage query
 * goes through the configuration's distribution, which is built on first use.
 */
package com.dortedex.acc.setup.wizard.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

public class UiVideoSource extends Pair<SetupDeviceConfiguration, VideoSourceInfo> implements Parcelable {

  public static final Creator<UiVideoSource> CREATOR = new Creator<UiVideoSource>() {

    @Override
    public UiVideoSource createFromParcel(Parcel source) {
      SetupDeviceConfiguration setupDeviceConfiguration = source.readParcelable(SetupDeviceConfiguration.class.getClassLoader());
      VideoSourceInfo videoSourceInfo = source.readParcelable(VideoSourceInfo.class.getClassLoader());

      return new UiVideoSource(setupDeviceConfiguration, videoSourceInfo);
    }

    @Override
    public UiVideoSource[] newArray(int size) {
      return new UiVideoSource[size];
    }
  };

  public UiVideoSource(SetupDeviceConfiguration setupDeviceConfiguration, VideoSourceInfo videoSourceInfo) {
    super(setupDeviceConfiguration, videoSourceInfo);
  }

  public SetupDeviceConfiguration getSetupDeviceConfiguration() {
    return this.first;
  }

  public VideoSourceInfo getVideoSourceInfo() {
    return this.second;
  }

  public String getVideoSourceName() {
    return getSetupDeviceConfiguration().getVideoSourceName(getVideoSourceInfo());
  }

  /**
   * The source's index must have an entry in the distribution; for a source without one the lookup
   * yields null.
   */
  public int getResIdForStorageIcon() {
    return getSetupDeviceConfiguration().getStorageInfoFromVideoSourceStorageDistribution(getVideoSourceInfo()).getIconResourceId();
  }

  public int getResIdForStorageString() {
    return getSetupDeviceConfiguration().getStorageInfoFromVideoSourceStorageDistribution(getVideoSourceInfo()).getStorageTypeResId();
  }

  public boolean hasStorage() {
    return getSetupDeviceConfiguration().getStorageInfoFromVideoSourceStorageDistribution(getVideoSourceInfo()).hasStorage();
  }

  /**
   * Example: serial S1 and index 2 give S1_2; clearAllSnapshots uses this id to find the snapshot
   * file.
   */
  public String getVideoSourceId() {
    return getSetupDeviceConfiguration().getDeviceInfo().getSerialNumber() + "_" + getVideoSourceInfo().getIndex();
  }

  /**
   * Requires the exact same class, then compares configuration and source by value, so instances
   * restored from separate parcels can still be equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    UiVideoSource that = (UiVideoSource) o;

    if (!first.equals(that.first)) return false;
    return second.equals(that.second);

  }

  @Override
  public int hashCode() {
    int result = first != null ? first.hashCode() : 0;
    result = 31 * result + (second != null ? second.hashCode() : 0);
    return result;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Writes a full copy of the configuration, so two instances that shared one configuration hold
    // separate copies after unparcelling.
    dest.writeParcelable(first, flags);
    dest.writeParcelable(second, flags);
  }
}
