/*
 * Holds one device's description for the TV configuration JSON, with every field marked @Expose
 * for Gson's expose-only serialization.
 */
package com.dortedex.acc.configuration.tv;

import com.google.gson.annotations.Expose;

import java.util.List;

class TvConfigurationDevice {

    @Expose
    String serialNumber;

    @Expose
    String address;

    @Expose
    Integer port;

    @Expose
    List<TvConfigurationDeviceVideoSource> videoSources;

    @Expose
    Boolean isTunnelDevice;

    @Expose
    Boolean shouldUseHttpAuthentication;

    TvConfigurationDevice(String serialNumber, String address, Integer port, List<TvConfigurationDeviceVideoSource> videoSources, Boolean isTunnelDevice, Boolean shouldUseHttpAuthentication) {
        this.serialNumber = serialNumber;
        this.address = address;
        this.port = port;
        this.videoSources = videoSources;

        // Both flags are set only when true and otherwise left null. Gson's default serialization
        // omits null fields, so false or null flags are left out of the JSON.
        if (Boolean.TRUE.equals(isTunnelDevice)) {
            this.isTunnelDevice = true;
        }

        if (Boolean.TRUE.equals(shouldUseHttpAuthentication)) {
            this.shouldUseHttpAuthentication = true;
        }
    }
}
