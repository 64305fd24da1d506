package com.dortedex.acc.configuration.tv;

import com.google.gson.annotations.Expose;

/**
 * One video source of a device in the configuration sent to the TV.
 */
class TvConfigurationDeviceVideoSource {

    @Expose
    Integer id;

    @Expose
    String name;

    @Expose
    String streamProfileName;

    TvConfigurationDeviceVideoSource(Integer id, String name, String streamProfileName) {
        this.id = id;
        this.name = name;
        this.streamProfileName = streamProfileName;
    }
}
