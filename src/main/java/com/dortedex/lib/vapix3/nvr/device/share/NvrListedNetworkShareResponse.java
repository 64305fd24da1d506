package com.dortedex.lib.vapix3.nvr.device.share;

/**
 * A share the recorder has: the MAC address of the camera it belongs to and its path.
 */
public class NvrListedNetworkShareResponse {
    private final String mac;
    private final String sharePath;

    public NvrListedNetworkShareResponse(String mac, String sharePath) {
        this.mac = mac;
        this.sharePath = sharePath;
    }

    public String getMac() {
        return mac;
    }

    public String getSharePath() {
        return sharePath;
    }

    @Override
    public String toString() {
        return "NvrListedNetworkShareResponse{mac=" + mac + ", sharePath=" + sharePath + "}";
    }
}
