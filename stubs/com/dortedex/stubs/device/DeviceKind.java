/*
 * Stand-in for a network camera / door station / recorder (a VAPIX device), written for this
 * project's tests and runs. Not the device maker's firmware.
 */
package com.dortedex.stubs.device;

import java.util.Locale;

/** The kinds of device the stand-in can be, with what tells them apart on the network. */
public enum DeviceKind {
    CAMERA("camera", "Network Camera", "M3045-V", "ACCC8E000001", "_axis-video._tcp.local."),
    DOOR_STATION("doorstation", "Network Video Door Station", "A8105-E", "ACCC8E0D0001", "_axis-video._tcp.local."),
    RECORDER("recorder", "Network Video Recorder", "S3008", "ACCC8E0E0001", "_axis-nvr._tcp.local.");

    /** The name DeviceStandInMain's --kind takes. */
    public final String option;
    /** Brand.ProdType. */
    public final String productType;
    public final String defaultModel;
    public final String defaultSerial;
    /** The mDNS service type it is advertised as. */
    public final String serviceType;

    DeviceKind(String option, String productType, String defaultModel, String defaultSerial, String serviceType) {
        this.option = option;
        this.productType = productType;
        this.defaultModel = defaultModel;
        this.defaultSerial = defaultSerial;
        this.serviceType = serviceType;
    }

    /** The kind for a --kind value: camera, doorstation or recorder. */
    public static DeviceKind fromOption(String option) {
        for (DeviceKind kind : values()) {
            if (kind.option.equals(option.toLowerCase(Locale.ROOT))) {
                return kind;
            }
        }
        throw new IllegalArgumentException("Unknown kind " + option + " (camera, doorstation or recorder)");
    }

    /** Whether it has video sources, stream profiles and recordings (the recorder has none). */
    boolean hasVideo() {
        return this != RECORDER;
    }
}
