/*
 * Turns each wizard SetupDeviceConfiguration into a DeviceInstallationInstruction, keeping the
 * input order in the output list. For each device it copies the serial number, credentials, tilt
 * and socket address into a Builder. It then adds only the video sources the user selected, each
 * with its assigned storage, and finally sets product type and firmware version and builds. Any
 * Builder validation failure, such as a user name other than root or ACCAdmin, propagates as
 * IllegalArgumentException and stops the whole conversion.
 */
package com.dortedex.acc.setup.installation;

import com.dortedex.acc.setup.wizard.data.DeviceInfo;
import com.dortedex.acc.setup.wizard.data.SetupDeviceConfiguration;
import com.dortedex.acc.setup.wizard.data.UiStorageInfo;
import com.dortedex.acc.setup.wizard.data.VideoSourceInfo;

import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Utility class to convert SetupDeviceConfiguration into a DeviceInstallationInstruction.
 */
public class DeviceInstallationInstructionConverter {

    private DeviceInstallationInstructionConverter() {
        // prevent instantiation
    }

    public static List<DeviceInstallationInstruction> convert(List<SetupDeviceConfiguration> devices) {
        List<DeviceInstallationInstruction> instructions = new ArrayList<>(devices.size());
        for (SetupDeviceConfiguration device : devices) {
            DeviceInstallationInstruction.Builder instructionBuilder = DeviceInstallationInstruction.builder();
            DeviceInfo deviceInfo = device.getDeviceInfo();
            PasswordAuthentication auth = deviceInfo.getCredentials();
            InetSocketAddress address = deviceInfo.getAddress();

            instructionBuilder.serialNumber(deviceInfo.getSerialNumber());
            instructionBuilder.username(auth.getUserName());
            // String.valueOf on the char array builds the password string from the credential's
            // characters.
            instructionBuilder.password(String.valueOf(auth.getPassword()));
            instructionBuilder.tiltOrientation(device.getTiltOrientation());
            // Uses the IP address text of the socket address, not a host name.
            instructionBuilder.address(address.getAddress().getHostAddress());
            instructionBuilder.port(address.getPort());

            for (VideoSourceInfo info : deviceInfo.getVideoSourceInfos()) {
                if (device.isVideoSourceSelected(info)) {
                    InstallationStorageInfo storageInfo = convertToInstallStorageInfo(
                            device.getVideoSourceStorageDistribution(), info.getIndex());
                    instructionBuilder.addVideoSource(new InstallationVideoSource(info.getIndex(), info.getName(), storageInfo));
                }
            }

            instructionBuilder.productType(deviceInfo.getProductType());
            instructionBuilder.firmwareVersion(deviceInfo.getFirmwareVersion());

            instructions.add(instructionBuilder.build());
        }
        return instructions;
    }

    private static InstallationStorageInfo convertToInstallStorageInfo(
            Map<Integer, UiStorageInfo> storageDistribution, int videoSourceId) {
        // The distribution map must hold an entry for every selected video source index. A missing
        // entry returns null, and the next line then throws NullPointerException.
        UiStorageInfo uiStorageInfo = storageDistribution.get(videoSourceId);
        return uiStorageInfo.getInstallationStorageInfo();
    }
}
