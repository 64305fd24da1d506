/*
 * Installs the storage listed in a device installation instruction by dispatching on the runtime
 * classes of its storage info objects. SD card storage is checked before network share storage,
 * and network share before the NVR kind; the SD card and network share paths first reject any mix
 * with other types, and unknown types are rejected too. Validation errors are thrown at once as
 * IllegalArgumentException, while failures of the chosen installation task are wrapped in
 * DiskInstallationException.
 */
package com.dortedex.acc.setup.installation.storage;

import bolts.CancellationToken;
import bolts.Task;

import com.dortedex.acc.setup.installation.DeviceInstallationData;
import com.dortedex.acc.setup.installation.DeviceInstallationInstruction;
import com.dortedex.acc.setup.installation.InstallationNetworkShareStorageInfo;
import com.dortedex.acc.setup.installation.InstallationSdCardStorageInfo;
import com.dortedex.acc.setup.installation.InstallationStorageInfo;
import com.dortedex.acc.setup.installation.TranslateErrorContinuation;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class StorageInstallation {

  private final DiskInstallation diskInstallation;

  public StorageInstallation() {
    this(new DiskInstallation());
  }

  public StorageInstallation(DiskInstallation diskInstallation) {
    this.diskInstallation = diskInstallation;
  }

  public Task<Void> installStorageAsync(DeviceInstallationInstruction instruction,
      DeviceInstallationData data, CancellationToken token) {

    Set<InstallationStorageInfo> storageInfos = instruction.getStorageInfos();
    // An empty set needs no work and yields an already completed task.
    if (storageInfos.isEmpty()) {
      return Task.forResult(null);
    }

    // Example: one SD card info plus one network share info gives two types; the SD card branch is
    // taken and its check throws.
    Set<Class<? extends InstallationStorageInfo>> storageTypes = getStorageTypes(storageInfos);
    final Task<Void> storageInstallationResultTask;
    if (storageTypes.contains(InstallationSdCardStorageInfo.class)) {
      validateSdCardStorage(storageTypes);
      storageInstallationResultTask = diskInstallation.installSdCardsAsync(instruction.toVapixDevice(), storageInfos, token);
    } else if (storageTypes.contains(InstallationNetworkShareStorageInfo.class)) {
      validateNetworkShareStorage(storageTypes, storageInfos);
      // The network share passed on comes from the installation data, not from the validated
      // storageInfos set.
      storageInstallationResultTask = diskInstallation.installNetworkShareAsync(
          instruction.toVapixDevice(), data.getNetworkShareStorageInfo(), token);
    } else if (storageTypes.contains(InstallationNvrStorageInfo.class)) {
      // The NVR kind uses the same network share installation, with the data's network share info.
      storageInstallationResultTask = diskInstallation.installNetworkShareAsync(
          instruction.toVapixDevice(), data.getNetworkShareStorageInfo(), token);
    } else {
      throw new IllegalArgumentException("Storage of unknown type(s): " + storageInfos);
    }

    return storageInstallationResultTask.continueWith(
        new TranslateErrorContinuation<DiskInstallationException>(DiskInstallationException.class) {
          @Override
          protected DiskInstallationException createException(Exception e) {
            // Keeps the original exception as the cause of the wrapper.
            return new DiskInstallationException("Failed to install disks", e);
          }
        });
  }

  private Set<Class<? extends InstallationStorageInfo>> getStorageTypes(
      Collection<? extends InstallationStorageInfo> collection) {
    // Uses exact runtime classes, so an instance of a subclass counts as its own type and does not
    // match the class literals tested above.
    Set<Class<? extends InstallationStorageInfo>> result = new HashSet<>();
    for (InstallationStorageInfo info : collection) {
      result.add(info.getClass());
    }
    return result;
  }

  private void validateSdCardStorage(Set<Class<? extends InstallationStorageInfo>> storageTypes) {
    if (storageTypes.size() > 1) {
      throw new IllegalArgumentException("SD card storage cannot be combined with any other type of storage");
    }
  }

  private void validateNetworkShareStorage(Set<Class<? extends InstallationStorageInfo>> storageTypes,
      Set<InstallationStorageInfo> storageInfos) {
    if (storageTypes.size() > 1) {
      throw new IllegalArgumentException("Network share storage cannot be combined with any other type of storage");
    }
    // Example: two network share infos give one type but two entries, so this check throws.
    if (storageInfos.size() != 1) {
      throw new IllegalArgumentException("Only one network share can be installed");
    }
  }
}
