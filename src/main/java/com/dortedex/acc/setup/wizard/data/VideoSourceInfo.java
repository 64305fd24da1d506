/*
 * Immutable description of one video source of a device: its name, its index and whether it is
 * enabled. It is Parcelable so it can travel inside SetupDeviceConfiguration and UiVideoSource.
 */
package com.dortedex.acc.setup.wizard.data;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoSourceInfo implements Parcelable {
  public static final String EMPTY_VIDEO_SOURCE_NAME = "";
  private final String name;
  private final int index;
  private final boolean isEnabled;

  public static final Creator<VideoSourceInfo> CREATOR = new Creator<VideoSourceInfo>() {
    @Override
    public VideoSourceInfo createFromParcel(Parcel source) {
      return new VideoSourceInfo(source);
    }

    @Override
    public VideoSourceInfo[] newArray(int size) {
      return new VideoSourceInfo[size];
    }
  };

  public VideoSourceInfo(int index, String name, boolean isEnabled) {
    this.name = name;
    this.index = index;
    this.isEnabled = isEnabled;
  }

  public String getName() {
    return name;
  }

  public int getIndex() {
    return index;
  }

  public boolean isEnabled() {
    return isEnabled;
  }

  /**
   * Reads name, index and enabled flag in the order writeToParcel writes them; the flag travels as
   * an int, 1 for true.
   */
  public VideoSourceInfo(Parcel source) {
    name = source.readString();
    index = source.readInt();
    isEnabled = source.readInt() == 1;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name);
    dest.writeInt(index);
    dest.writeInt(isEnabled ? 1 : 0);
  }

  /**
   * All three fields count, so a source with the same index but a different name or enabled flag
   * is a different element in the selection and snapshot lists. The storage distribution, by
   * contrast, keys on index alone.
   */
  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof VideoSourceInfo)) return false;

    VideoSourceInfo that = (VideoSourceInfo) o;

    if (index != that.index) return false;
    if (isEnabled != that.isEnabled) return false;
    return !(name != null ? !name.equals(that.name) : that.name != null);

  }

  @Override
  public int hashCode() {
    int result = name != null ? name.hashCode() : 0;
    result = 31 * result + index;
    result = 31 * result + (isEnabled ? 1 : 0);
    return result;
  }

  @Override public String toString() {
    return "VideoSourceInfo{" +
        "name='" + name + '\'' +
        ", index=" + index +
        ", isEnabled=" + isEnabled +
        '}';
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
