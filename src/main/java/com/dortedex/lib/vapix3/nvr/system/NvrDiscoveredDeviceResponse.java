package com.dortedex.lib.vapix3.nvr.system;

/**
 * A device the recorder sees on its networks, and the interface it sees it on ("SWITCH..." for
 * the recorder's own switch ports).
 */
public class NvrDiscoveredDeviceResponse {
    private final String macAddress;
    private final String networkInterface;

    public NvrDiscoveredDeviceResponse(String macAddress, String networkInterface) {
        this.macAddress = macAddress;
        this.networkInterface = networkInterface;
    }

    public String getMacAddress() {
        return macAddress;
    }

    /**
     * Never null (empty when the recorder names none).
     */
    public String getInterface() {
        return networkInterface;
    }

    @Override
    public String toString() {
        return "NvrDiscoveredDeviceResponse{" + macAddress + " on " + networkInterface + "}";
    }
}
