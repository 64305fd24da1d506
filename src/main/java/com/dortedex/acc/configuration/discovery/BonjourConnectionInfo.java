package com.dortedex.acc.configuration.discovery;

import javax.jmdns.ServiceInfo;

/**
 * Snapshot of one resolved service. All values are read once in the constructor.
 */
public class BonjourConnectionInfo {
    private static final String PROPERTY_NAME_MAC_ADDRESS = "macaddress";
    private String address;
    private String name;
    private int port;
    private String serialNumber;

    public BonjourConnectionInfo(ServiceInfo info) {
        this.port = info.getPort();
        // Read by this exact lower-case key, unlike BonjourDiscovery.getMacAddress, which ignores
        // case.
        this.serialNumber = info.getPropertyString(PROPERTY_NAME_MAC_ADDRESS);
        this.name = info.getName();
        // The last non-link-local address of the service, or an empty string if there is none.
        this.address = DiscoveryUtils.getIPAddress(info);
    }

    /**
     * Returns the address of the camera.
     *
     * @return the address of the camera
     */
    public String getAddress() {
        return address;
    }

    /**
     * Returns the name of the camera.
     *
     * @return the name of the camera
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the port at which the camera is located.
     *
     * @return the port of the camera
     */
    public int getPort() {
        return port;
    }

    /**
     * Returns the serial number of the camera.
     *
     * @return the serial number of the camera
     */
    public String getSerialNumber() {
        return serialNumber;
    }
}
