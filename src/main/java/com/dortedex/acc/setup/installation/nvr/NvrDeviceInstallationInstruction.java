/*
 * Groups the selected camera installation instructions by the NVR storage each one points to,
 * producing one record per NVR with the serial numbers of its cameras, its storage info and its
 * serial number. getNvrDevices walks every instruction and pulls out its NVR-typed storage infos
 * with getNvrStorageInfos. For each such info it gathers, through getDevicesConnectedToNvr, all
 * instructions that name an NVR with the same host name. Results go into a HashSet, so records
 * that compare equal under equals, which checks all three fields, are kept once.
 */
package com.dortedex.acc.setup.installation.nvr;

import com.dortedex.acc.setup.installation.DeviceInstallationInstruction;
import com.dortedex.acc.setup.installation.InstallationStorageInfo;
import com.dortedex.acc.setup.installation.StorageType;
import com.dortedex.acc.setup.installation.storage.InstallationNvrStorageInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The main data model object used by the install to describe what should be installed.
 */
public class NvrDeviceInstallationInstruction {

    /**
     * The cameras that should be installed on the NVR device.
     * The installation utilizes MAC addresses as identifiers.
     */
    private final List<String> macAddressesOfDevicesConnectedToNvr;

    /**
     * Information gotten from NVR VAPIX.
     */
    private final InstallationNvrStorageInfo storageInfo;

    /**
     * The serial number
     */
    private final String serialNumber;

    private NvrDeviceInstallationInstruction(InstallationNvrStorageInfo storageInfo, List<DeviceInstallationInstruction> allSelectedDeviceInstructions, String serialNumber) {
        this.serialNumber = serialNumber;
        // The list is filled with each instruction's getSerialNumber value, in the order of
        // allSelectedDeviceInstructions.
        this.macAddressesOfDevicesConnectedToNvr = new ArrayList<>();
        for (DeviceInstallationInstruction deviceInstallationInstruction : allSelectedDeviceInstructions) {
            this.macAddressesOfDevicesConnectedToNvr.add(deviceInstallationInstruction.getSerialNumber());
        }
        this.storageInfo = storageInfo;
    }

    /**
     * Example: cameras A and B each carry one NVR storage info for host H. Visiting A yields a
     * record holding [A's serial, B's serial], and visiting B yields a second record with the same
     * list, which the set drops when the two storage infos are equal. An empty input list yields
     * an empty set.
     */
    public static Set<NvrDeviceInstallationInstruction> getNvrDevices(List<DeviceInstallationInstruction> allSelectedDeviceInstructions) {
        Set<NvrDeviceInstallationInstruction> nvrDevices = new HashSet<>();
        for (DeviceInstallationInstruction deviceInstallationInstruction : allSelectedDeviceInstructions) {
            for (InstallationNvrStorageInfo nvrStorageInfo : getNvrStorageInfos(deviceInstallationInstruction)) {
                nvrDevices.add(new NvrDeviceInstallationInstruction(nvrStorageInfo,
                                                                    getDevicesConnectedToNvr(nvrStorageInfo, allSelectedDeviceInstructions),
                                                                    nvrStorageInfo.getSerialNumber()));
            }
        }
        return nvrDevices;
    }

    public List<String> getConnectedDevices() {
        // Returns the internal list itself, so changes made by a caller alter this record and its
        // hash code.
        return macAddressesOfDevicesConnectedToNvr;
    }

    public InstallationNvrStorageInfo getStorageInfo() {
        return storageInfo;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Matching is by host name only, through hasSameHostName. An instruction is added once for
     * each matching NVR info it holds, so one with two infos for the same host appears twice.
     */
    private static List<DeviceInstallationInstruction> getDevicesConnectedToNvr(InstallationNvrStorageInfo storageInfo, List<DeviceInstallationInstruction> allSelectedDeviceInstructions)
    {
        List<DeviceInstallationInstruction> devicesConnectedToCurrentNvr = new ArrayList<>();
        for (DeviceInstallationInstruction thisOrOtherDeviceInstallationInstruction : allSelectedDeviceInstructions) {
            List<InstallationNvrStorageInfo> nvrStorageInfoList = getNvrStorageInfos(thisOrOtherDeviceInstallationInstruction);
            for (InstallationNvrStorageInfo nsi : nvrStorageInfoList) {
                if (nsi.hasSameHostName(storageInfo)) {
                    devicesConnectedToCurrentNvr.add(thisOrOtherDeviceInstallationInstruction);
                }
            }
        }
        return devicesConnectedToCurrentNvr;
    }

    private static List<InstallationNvrStorageInfo> getNvrStorageInfos(DeviceInstallationInstruction deviceInstallationInstruction) {
        List<InstallationNvrStorageInfo> nvrStorageInfos = new ArrayList<>();
        for (InstallationStorageInfo  installationStorageInfo: deviceInstallationInstruction.getStorageInfos()) {
            // Null entries are skipped. The cast relies on every entry typed NVR being an
            // InstallationNvrStorageInfo and otherwise throws ClassCastException.
            if (installationStorageInfo != null && installationStorageInfo.getStorageType() == StorageType.NVR) {
                nvrStorageInfos.add((InstallationNvrStorageInfo) installationStorageInfo);
            }
        }
        return nvrStorageInfos;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NvrDeviceInstallationInstruction)) {
            return false;
        }

        NvrDeviceInstallationInstruction that = (NvrDeviceInstallationInstruction) o;

        // Equality covers the connected serial list in order, the storage info and the NVR serial,
        // so the same cameras listed in a different order make unequal records.
        if (macAddressesOfDevicesConnectedToNvr != null ? !macAddressesOfDevicesConnectedToNvr.equals(that.macAddressesOfDevicesConnectedToNvr) : that.macAddressesOfDevicesConnectedToNvr != null) {
            return false;
        }
        if (storageInfo != null ? !storageInfo.equals(that.storageInfo) : that.storageInfo != null) {
            return false;
        }
        return serialNumber != null ? serialNumber.equals(that.serialNumber) : that.serialNumber == null;

    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals so that equal records hash alike, which the HashSet
        // in getNvrDevices needs.
        int result = macAddressesOfDevicesConnectedToNvr != null ? macAddressesOfDevicesConnectedToNvr.hashCode() : 0;
        result = 31 * result + (storageInfo != null ? storageInfo.hashCode() : 0);
        result = 31 * result + (serialNumber != null ? serialNumber.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "NvrDeviceInstallationInstruction{" +
                "macAddressesOfDevicesConnectedToNvr=" + macAddressesOfDevicesConnectedToNvr +
                ", storageInfo=" + storageInfo +
                ", serialNumber='" + serialNumber + '\'' +
                '}';
    }
}
