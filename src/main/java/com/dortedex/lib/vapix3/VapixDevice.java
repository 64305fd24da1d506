package com.dortedex.lib.vapix3;

import java.net.PasswordAuthentication;

/**
 * A device reached over VAPIX: its address and port, the login to use and its serial number.
 * Any of the login and serial may be null, e.g. for a device not yet logged in to.
 */
public class VapixDevice {
    private final String address;
    private final int port;
    private final String username;
    private final String password;
    private final String serialNumber;

    public VapixDevice(String address, int port, String username, String password, String serialNumber) {
        this.address = address;
        this.port = port;
        this.username = username;
        this.password = password;
        this.serialNumber = serialNumber;
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * The login as a PasswordAuthentication; a null password gives an empty one.
     */
    public PasswordAuthentication getCredentials() {
        return new PasswordAuthentication(username, password == null ? new char[0] : password.toCharArray());
    }

    /**
     * Leaves the password out, so the text is safe to log.
     */
    @Override
    public String toString() {
        return "VapixDevice{" + address + ":" + port + ", username=" + username + ", serialNumber=" + serialNumber + "}";
    }
}
