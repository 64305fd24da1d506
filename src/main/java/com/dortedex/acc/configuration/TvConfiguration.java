/*
 * Holds a TV configuration as plain public fields marked @Expose for Gson: a username and password
 * and a list of devices. Each device has a serial number, an address, a port, flags for tunnelling
 * and HTTP authentication, and a list of video sources. Each video source has an id, a name and a
 * stream profile name. Boxed Integer and Boolean types let a field be null when the value is
 * missing.
 */
package com.dortedex.acc.configuration;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Used for GSON object generation.
 */
public class TvConfiguration {
    @Expose
    public String username;
    @Expose
    public String password;
    @Expose
    public List<TvConfigurationDevice> devices;

    public TvConfiguration(String username, String password, List<TvConfigurationDevice> devices) {
        this.username = username;
        this.password = password;
        this.devices = devices;
    }


    /**
     * The class is non-static, so creating one from code needs an enclosing TvConfiguration
     * instance.
     */
    public class TvConfigurationDeviceVideoSource {
        @Expose
        public Integer id;
        @Expose
        public String name;
        @Expose
        public String streamProfileName;

        public TvConfigurationDeviceVideoSource(Integer id, String name, String streamProfileName) {
            this.id = id;
            this.name = name;
            this.streamProfileName = streamProfileName;
        }
    }

    /**
     * This is also non-static, so an instance is tied to an enclosing TvConfiguration.
     */
    public class TvConfigurationDevice {
        @Expose
        public String serialNumber;

        @Expose
        public String address;

        @Expose
        public Integer port;

        @Expose
        public List<TvConfigurationDeviceVideoSource> videoSources;

        @Expose
        public Boolean isTunnelDevice;

        @Expose
        public Boolean shouldUseHttpAuthentication;

        public TvConfigurationDevice(String serialNumber, String address, Integer port, List<TvConfigurationDeviceVideoSource> videoSources, Boolean isTunnelDevice, Boolean shouldUseHttpAuthentication) {
            this.serialNumber = serialNumber;
            this.address = address;
            this.port = port;
            this.videoSources = videoSources;
            this.isTunnelDevice = isTunnelDevice;
            this.shouldUseHttpAuthentication = shouldUseHttpAuthentication;
        }
    }
}
