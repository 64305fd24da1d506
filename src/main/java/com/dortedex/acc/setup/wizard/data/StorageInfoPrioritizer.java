/*
 * Ranks storages by type: an SD card beats an NVR, which beats having no storage.
 * getPreferredStorages collects every storage tied at the top rank, and getPreferredStorage takes
 * one of those. The collection overload of getStorageTypePriority reports that top rank, which
 * SetupDeviceConfiguration uses to decide whether to spread SD cards over video sources.
 */
package com.dortedex.acc.setup.wizard.data;

import com.dortedex.acc.setup.installation.InstallationStorageInfo;
import com.dortedex.acc.setup.installation.StorageType;

import java.util.Collection;
import java.util.HashSet;

class StorageInfoPrioritizer {
  /**
   * Compared by ordinal, so reordering the constants changes which storage wins.
   */
  enum StoragePriority {
    NO_STORAGE, NVR_STORAGE, SDCARD_STORAGE
  }

  /**
   * Example: [NVR n, SD a, SD b] gives {n}, then {a} after clearing, then {a, b}. An empty input
   * returns only the missing-storage placeholder, and missing entries in the input are equal to it
   * and merge into it.
   */
  Collection<UiStorageInfo> getPreferredStorages(Collection<UiStorageInfo> uiStorageInfos) {
    Collection<UiStorageInfo> preferredUiStorageInfos = new HashSet<>();
    preferredUiStorageInfos.add(UiStorageInfo.createMissingStorageInfo()); // Missing storage is preferred until a higher priority is found.
    StoragePriority currentHighestPriority = StoragePriority.NO_STORAGE;

    for (UiStorageInfo uiStorageInfo : uiStorageInfos) {
      StoragePriority currentPriority = getStorageTypePriority(uiStorageInfo);

      if (currentPriority.ordinal() > currentHighestPriority.ordinal()) {
        preferredUiStorageInfos.clear();
        preferredUiStorageInfos.add(uiStorageInfo);
        currentHighestPriority = currentPriority;
      } else if (currentPriority.ordinal() == currentHighestPriority.ordinal()) {
        preferredUiStorageInfos.add(uiStorageInfo);
      }
    }

    return preferredUiStorageInfos;
  }

  StoragePriority getStorageTypePriority(Collection<UiStorageInfo> uiStorageInfos) {
    UiStorageInfo uiStorageInfo = getPreferredStorage(uiStorageInfos);

    return getStorageTypePriority(uiStorageInfo);
  }

  UiStorageInfo getPreferredStorage(Collection<UiStorageInfo> uiStorageInfos) {
    Collection<UiStorageInfo> preferredUiStorageInfos = getPreferredStorages(uiStorageInfos);

    // The set is never empty, but it is a HashSet, so among tied storages the one returned follows
    // hash order, not input order.
    return preferredUiStorageInfos.iterator().next();
  }

  /**
   * Any storage type other than NVR or SD card, such as a network share, raises
   * IllegalArgumentException.
   */
  private static StoragePriority getStorageTypePriority(UiStorageInfo uiStorageInfo) {
    if (!uiStorageInfo.hasStorage()) {
      return StoragePriority.NO_STORAGE;
    }

    InstallationStorageInfo storageInfo = uiStorageInfo.getInstallationStorageInfo();
    if (storageInfo != null) {
      if (storageInfo.getStorageType() == StorageType.NVR) {
        return StoragePriority.NVR_STORAGE;
      } else if (storageInfo.getStorageType() == StorageType.SD_CARD) {
        return StoragePriority.SDCARD_STORAGE;
      } else {
        throw new IllegalArgumentException("Unknown storage type " + uiStorageInfo.toString());
      }
    }

    throw new IllegalArgumentException("Unknown storage type, installation storage is null");
  }
}
