package com.dortedex.acc.configuration.tv;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The configuration sent to the TV as JSON; the TV reads it as configuration.TvConfiguration.
 */
class TvConfiguration {

    @Expose
    String username;

    @Expose
    String password;

    @Expose
    List<TvConfigurationDevice> devices;

    TvConfiguration(String username, String password, List<TvConfigurationDevice> devices) {
        this.username = username;
        this.password = password;
        this.devices = devices;
    }
}
