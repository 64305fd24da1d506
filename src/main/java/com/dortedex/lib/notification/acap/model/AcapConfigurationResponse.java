/*
 * Gson fills these fields from the device's answer; any key absent from the JSON leaves its field
 * null, so a success has data set and error null, and a failure the reverse.
 */
package com.dortedex.lib.notification.acap.model;

import com.google.gson.annotations.SerializedName;

/**
 * The device's answer to a configuration: {"apiVersion": .., "data": {..}} or, on failure,
 * {"apiVersion": .., "error": {"code": .., "message": ..}}.
 */
public class AcapConfigurationResponse {
    @SerializedName("apiVersion")
    private String apiVersion;

    @SerializedName("data")
    private ConfigurationResponseData data;

    @SerializedName("error")
    private Error error;

    public String getApiVersion() {
        return apiVersion;
    }

    public ConfigurationResponseData getData() {
        return data;
    }

    public Error getError() {
        return error;
    }

    /**
     * Gson leaves code at 0 when the error object has no "code" key.
     */
    public static class Error {
        @SerializedName("code")
        private int code;

        @SerializedName("message")
        private String message;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
