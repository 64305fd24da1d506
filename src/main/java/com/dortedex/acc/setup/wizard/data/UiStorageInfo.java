/*
 * Pairs an optional installation storage with the drawable shown for it; a null storage stands for
 * the warning shown when no storage is chosen. Factories build the SD card, NVR and missing
 * variants. Value equality lets StorageInfoPrioritizer's HashSet merge missing-storage entries,
 * and Parcelable lets instances travel inside SetupDeviceConfiguration.
 */
package com.dortedex.acc.setup.wizard.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortedex.acc.R;
import com.dortedex.acc.setup.installation.InstallationSdCardStorageInfo;
import com.dortedex.acc.setup.installation.InstallationStorageInfo;
import com.dortedex.acc.setup.installation.StorageType;
import com.dortedex.acc.setup.installation.storage.InstallationNvrStorageInfo;

public class UiStorageInfo implements Parcelable {

  /**
   * Null only for the missing-storage variant; hasStorage and getStorageTypeResId test it before
   * use.
   */
  private final InstallationStorageInfo storageInfo;
  private final int iconResourceId;

  public static final Creator<UiStorageInfo> CREATOR = new Creator<UiStorageInfo>() {

    @Override
    public UiStorageInfo createFromParcel(Parcel source) {
      // Reads in the order writeToParcel writes. writeParcelable stores a null storage as a null
      // marker that reads back as null, so missing storages survive the round trip.
      InstallationStorageInfo storageInfo = source.readParcelable(InstallationStorageInfo.class.getClassLoader());
      int resId = source.readInt();

      return new UiStorageInfo(storageInfo, resId);
    }

    @Override
    public UiStorageInfo[] newArray(int size) {
      return new UiStorageInfo[size];
    }
  };

  /**
   * Private, so instances come only from the factories below or from CREATOR.
   */
  private UiStorageInfo(InstallationStorageInfo storageInfo, int iconResourceId) {
    this.storageInfo = storageInfo;
    this.iconResourceId = iconResourceId;
  }

  public static UiStorageInfo createSdStorageInfo(String serialNumber) {
    return new UiStorageInfo(new InstallationSdCardStorageInfo(serialNumber), R.drawable.ic_sd_card);
  }

  public static UiStorageInfo createNvrStorageInfo(String ip, String userName, int port, String password,
                                                   String prefix, String name) {
    return new UiStorageInfo(
        new InstallationNvrStorageInfo(ip, userName, port, password, prefix, name),
        R.drawable.ic_alf);
  }

  public static UiStorageInfo createMissingStorageInfo() {
    return new UiStorageInfo(null, R.drawable.ic_warning);
  }

  public boolean hasStorage() {
    return storageInfo != null;
  }

  public InstallationStorageInfo getInstallationStorageInfo() {
    return storageInfo;
  }

  public int getIconResourceId() {
    return iconResourceId;
  }

  /**
   * Returns 0 for missing storage, otherwise the string resource for the type. Any type beyond the
   * three listed falls to storage_unknown.
   */
  public int getStorageTypeResId() {
    if (!hasStorage()) {
      return 0;
    }

    StorageType storageType = storageInfo.getStorageType();
    int resId;

    switch (storageType) {
      case SD_CARD:
        resId = R.string.storage_sd_card;
        break;
      case NETWORK_SHARE:
        resId = R.string.storage_network_share;
        break;
      case NVR:
        resId = R.string.storage_nvr;
        break;
      default:
        resId = R.string.storage_unknown;
    }

    return resId;
  }

  @Override
  public String toString() {
    return "UiStorageInfo{" +
        "storageInfo=" + storageInfo +
        ", iconResourceId=" + iconResourceId +
        '}';
  }

  /**
   * Two missing-storage infos with the same icon are equal, which lets the prioritizer's set hold
   * a single placeholder.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof UiStorageInfo)) return false;

    UiStorageInfo that = (UiStorageInfo) o;

    if (iconResourceId != that.iconResourceId) return false;
    return !(storageInfo != null ? !storageInfo.equals(that.storageInfo) : that.storageInfo != null);
  }

  /**
   * Consistent with equals: a null storage contributes 0, then the icon id is mixed in.
   */
  @Override
  public int hashCode() {
    int result = storageInfo != null ? storageInfo.hashCode() : 0;
    result = 31 * result + iconResourceId;
    return result;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(storageInfo, flags);
    dest.writeInt(iconResourceId);
  }
}
