/*
 * Decides whether a device can be installed: its product variant must not be on the installation
 * blacklist, its firmware must meet the minimum for its product type, and its motion-detection
 * type must be VMD3.
 */
package com.dortedex.acc.setup.wizard;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.device.model.ModelBlacklist;
import com.dortedex.acc.device.producttype.ProductType;
import com.dortedex.acc.setup.vmd.VmdType;
import com.dortedex.lib.data.Version;

public final class DeviceSupport {

    private static final Version MINIMUM_CAMERA_FIRMWARE_VERSION = Version.fromString("5.50.5");
    private static final Version MINIMUM_VIDEO_ENCODER_FIRMWARE_VERSION = Version.fromString("5.50.5");
    private static final Version MINIMUM_DOORSTATION_FIRMWARE_VERSION = Version.fromString("1.58");

    private final ModelBlacklist modelBlacklist;

    public DeviceSupport() {
        this(new ModelBlacklist(AccApplication.getContext()));
    }

    DeviceSupport(ModelBlacklist modelBlacklist) {
        this.modelBlacklist = modelBlacklist;
    }

    public boolean isDeviceSupported(String productVariant, Version fwVersion,
                                     VmdType vmdType, ProductType productType) {
        // Short-circuits in this order, so the blacklist lookup runs first and the other checks
        // run only for variants that are not blacklisted.
        return !modelBlacklist.isOnInstallationBlacklist(productVariant) &&
                isFirmwareSupported(fwVersion, productType) &&
                isCompatibleVmdSupported(vmdType);
    }

    public static boolean isFirmwareSupported(Version fwVersion, ProductType productType) {
        switch (productType) {
            case CAMERA:
                return fwVersion.isGreaterThanOrEqual(MINIMUM_CAMERA_FIRMWARE_VERSION);
            case VIDEO_ENCODER:
                return fwVersion.isGreaterThanOrEqual(MINIMUM_VIDEO_ENCODER_FIRMWARE_VERSION);
            case DOOR_STATION:
                return fwVersion.isGreaterThanOrEqual(MINIMUM_DOORSTATION_FIRMWARE_VERSION);
            // Unknown product types pass regardless of firmware version, while any type not listed
            // here fails.
            case UNKNOWN:
                return true;
            default:
                return false;
        }
    }

    private static boolean isCompatibleVmdSupported(VmdType vmdType) {
        // Only VMD3 counts; a VMD2, PIR or VMD1 device is rejected.
        return vmdType == VmdType.VMD3;
    }
}
