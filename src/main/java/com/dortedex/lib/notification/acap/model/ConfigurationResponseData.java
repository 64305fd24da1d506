package com.dortedex.lib.notification.acap.model;

import com.google.gson.annotations.SerializedName;

/**
 * What the configured device tells about itself for its registration with the notification
 * server: who sends (serial), its secret and salted key hash, and the event types it sends.
 */
public class ConfigurationResponseData {
    @SerializedName("senderId")
    private String senderId;

    @SerializedName("secret")
    private String secret;

    @SerializedName("nsKeyHash")
    private String nsKeyHash;

    @SerializedName("eventTypes")
    private String[] eventTypes;

    public String getSenderId() {
        return senderId;
    }

    public String getSecret() {
        return secret;
    }

    public String getNsKeyHash() {
        return nsKeyHash;
    }

    public String[] getEventTypes() {
        return eventTypes;
    }
}
