/*
 * Holds one site device that is no camera, built from raw values or from the site repository's
 * generated model. Serial number, HTTPS port, type and name are fixed, while product address and
 * HTTP port can be changed through setters. Equality compares every field, but the hash uses only
 * the serial number.
 */
package com.dortedex.acc.data;

/**
 * A device of a site that is no camera, such as a recorder or gateway that tunnels requests to
 * the cameras behind it.
 */
public class NonCameraDevice implements SiteDevice {
    private final String serialNumber;
    /**
     * Not final, so setProductAddress changes what equals reports for this object.
     */
    private String productAddress;
    private int httpPort;
    private final int httpsPort;
    private final String type;
    private final String name;

    public NonCameraDevice(String serialNumber, String productAddress, int httpPort, int httpsPort, String type,
                           String name) {
        this.serialNumber = serialNumber;
        this.productAddress = productAddress;
        this.httpPort = httpPort;
        this.httpsPort = httpsPort;
        this.type = type;
        this.name = name;
    }

    /**
     * From the site repository's answer; a port it leaves out is 0.
     */
    public NonCameraDevice(com.dortedex.acc.sitesync.rest.autogen.model.NonCameraDevice device) {
        // The generated model gives ports as Integer, and a missing one becomes 0 through
        // valueOrZero; the strings are passed on as given, null included.
        this(device.getSerialNumber(), device.getProductAddress(), valueOrZero(device.getHttpPort()),
                valueOrZero(device.getHttpsPort()), device.getType(), device.getName());
    }

    private static int valueOrZero(Integer value) {
        return value == null ? 0 : value;
    }

    @Override
    public String getSerialNumber() {
        return serialNumber;
    }

    public String getProductAddress() {
        return productAddress;
    }

    public void setProductAddress(String productAddress) {
        this.productAddress = productAddress;
    }

    public int getHttpPort() {
        return httpPort;
    }

    public void setHttpPort(int httpPort) {
        this.httpPort = httpPort;
    }

    public int getHttpsPort() {
        return httpsPort;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NonCameraDevice)) {
            return false;
        }
        NonCameraDevice other = (NonCameraDevice) o;
        // Ports compare as ints and the four strings through equal, so two nulls match; a device
        // whose address or HTTP port is set again stops equalling its former state.
        return httpPort == other.httpPort && httpsPort == other.httpsPort && equal(serialNumber, other.serialNumber)
                && equal(productAddress, other.productAddress) && equal(type, other.type) && equal(name, other.name);
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Only the serial number feeds the hash, so equal devices share it and the setters never
        // move it; a null serial hashes to 0.
        return serialNumber == null ? 0 : serialNumber.hashCode();
    }

    @Override
    public String toString() {
        return "NonCameraDevice{" + serialNumber + ", " + type + ", " + productAddress + ":" + httpPort + "}";
    }
}
