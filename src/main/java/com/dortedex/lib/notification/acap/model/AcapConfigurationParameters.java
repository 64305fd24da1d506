package com.dortedex.lib.notification.acap.model;

import com.google.gson.annotations.SerializedName;

/**
 * What the notification application on the device needs to send events: the notification
 * server's salt and the URL to send them to.
 */
public class AcapConfigurationParameters {
    @SerializedName("salt")
    private final String salt;

    @SerializedName("nsUrl")
    private final String nsUrl;

    public AcapConfigurationParameters(String salt, String nsUrl) {
        this.salt = salt;
        this.nsUrl = nsUrl;
    }

    public String getSalt() {
        return salt;
    }

    public String getNsUrl() {
        return nsUrl;
    }
}
