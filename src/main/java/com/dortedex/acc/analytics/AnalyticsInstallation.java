/*
 * Reports installation analytics: one event with the number of devices being installed, then one
 * event per device describing its storage and firmware. logInstallationData is the entry point and
 * does nothing when analytics is disabled, so no bundles are built then. Each device's storage is
 * reduced from the storage of all its video sources to one label: none, mixed or a single prefixed
 * type.
 */
package com.dortedex.acc.analytics;

import android.os.Bundle;

import com.dortedex.acc.setup.installation.DeviceInstallationInstruction;
import com.dortedex.acc.setup.installation.InstallationStorageInfo;
import com.dortedex.acc.setup.installation.InstallationVideoSource;
import com.dortedex.lib.analytics.DataAnalyticsManager;
import com.dortedex.lib.analytics.events.constants.EventType;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class AnalyticsInstallation {
    private static class Params {
         static final String INSTALLATION_DEVICE_STORAGE = "device_storage";
         static final String INSTALLATION_DEVICE_FIRMWARE = "device_firmware";
         static final String INSTALLATION_START_NBR_OF_DEVICES = "nbr_of_devices";
    }

    private static final String STORAGE_PREFIX = "storage_";
    private static final String INSTALLATION_DEVICE_STORAGE_NONE = "storage_none";
    private static final String STORAGE_NONE = "none";
    private static final String INSTALLATION_DEVICE_STORAGE_MIXED = "storage_mixed";

    private AnalyticsInstallation(){}

    public static void logInstallationData(List<DeviceInstallationInstruction> allDevices) {
        if (!DataAnalyticsManager.isAnalyticsEnabled()) {
            return;
        }
        // The count event goes out before the per-device events; an empty list still logs a count
        // of 0 but no device events.
        logInstallationNumberOfDevices(allDevices.size());
        logStorageFromInstallationData(allDevices);
    }

    static Bundle buildDeviceInstallationDataParams(DeviceInstallationInstruction deviceInstallationInstruction) {
        Bundle eventParams = new Bundle();
        Set<String> deviceVideoSourcesStorage = new HashSet<>();

        // The set drops duplicates, so many sources on one type yield one entry, and sources
        // without storage info add none.
        for (InstallationVideoSource videoSource : deviceInstallationInstruction.getVideoSources().values()) {
            InstallationStorageInfo storageInfo = videoSource.getStorageInfo();
            deviceVideoSourcesStorage.add(storageInfo != null ? storageInfo.getStorageType().toString() : STORAGE_NONE);
        }
        String storage;
        // A device with no video sources reports storage_none.
        if (deviceVideoSourcesStorage.isEmpty()) {
            storage = INSTALLATION_DEVICE_STORAGE_NONE;
        } else if (deviceVideoSourcesStorage.size() > 1) {
            storage = INSTALLATION_DEVICE_STORAGE_MIXED;
        } else {
            // Device has only one storage type.
            storage = deviceVideoSourcesStorage.iterator().next();
            // A type that prints as Abc becomes storage_abc; when every source lacks storage info
            // the lone value none gives storage_none, the same label as the empty case.
            storage =  STORAGE_PREFIX + storage.toLowerCase(Locale.US);
        }
        eventParams.putString(Params.INSTALLATION_DEVICE_STORAGE, storage);
        eventParams.putString(Params.INSTALLATION_DEVICE_FIRMWARE, deviceInstallationInstruction.getFirmwareVersion().getAsString());
        return eventParams;
    }

    private static void logInstallationNumberOfDevices(int nbrOfDevices) {
        Bundle eventParams = new Bundle();
        eventParams.putInt(Params.INSTALLATION_START_NBR_OF_DEVICES, nbrOfDevices);
        AccAnalyticsLogger.INSTANCE.logEvent(AccCategory.START, AccEvent.INSTALL, eventParams, EventType.INFO);
    }

    private static void logStorageFromInstallationData(List<DeviceInstallationInstruction> allDevices) {
        for (DeviceInstallationInstruction device : allDevices) {
            Bundle eventParams = buildDeviceInstallationDataParams(device);
            AccAnalyticsLogger.INSTANCE.logEvent(AccCategory.START, AccEvent.INSTALL_DEVICE_DATA, eventParams, EventType.INFO);
        }
    }
}
