/*
 * Holds one route to a camera's video source: serial number, address, port and address type. It
 * also keeps what a login over that route records: user role, anonymous viewer flag, firmware
 * version, video source count and stream authentication method. The identity fields are final,
 * while the learnt values have setters. equals compares every identity field, address and type
 * included, so one video source can have several distinct infos.
 */
package com.dortedex.acc.data;

import com.dortedex.acc.enums.AddressType;
import com.dortedex.acc.enums.UserRole;
import com.dortedex.lib.data.Version;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod;

/**
 * One way to reach a camera's video source (address, port and how that address was learnt), with
 * what a login through it found out. Two infos are equal when they lead to the same place.
 */
public class ConnectionInfo {
    private final String serialNumber;
    private final String address;
    private final int port;
    private final int videoSource;
    private final AddressType type;
    /**
     * Final and created here, so setUserRole and any caller of getUser change this one instance.
     */
    private final User user = new User();
    private boolean anonymousViewerActive;
    private Version firmwareVersion = Version.UNKNOWN_VERSION;
    private int numberOfVideoSources = 1;
    private StreamAuthenticationMethod streamAuthenticationMethod = StreamAuthenticationMethod.RTSP;

    public ConnectionInfo(String serialNumber, String address, int port, int videoSource, AddressType type) {
        this.serialNumber = serialNumber;
        this.address = address;
        this.port = port;
        this.videoSource = videoSource;
        this.type = type;
    }

    /**
     * An info with no address, naming only the video source.
     */
    public ConnectionInfo(String serialNumber, int videoSource) {
        // Type is null and port is 0; such an info equals only other infos with the same serial
        // and video source and no address or type.
        this(serialNumber, null, 0, videoSource, null);
    }

    /**
     * "serial_videoSource", the same as Camera.getIdentifier().
     */
    public String getIdentifier() {
        return serialNumber + "_" + videoSource;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public int getVideoSource() {
        return videoSource;
    }

    public AddressType getType() {
        return type;
    }

    public User getUser() {
        return user;
    }

    public UserRole getUserRole() {
        return user.getRole();
    }

    public void setUserRole(UserRole userRole) {
        user.setRole(userRole);
    }

    public boolean isAnonymousViewerActive() {
        return anonymousViewerActive;
    }

    public void setAnonymousViewerActive(boolean anonymousViewerActive) {
        this.anonymousViewerActive = anonymousViewerActive;
    }

    public Version getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(Version firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public int getNumberOfVideoSources() {
        return numberOfVideoSources;
    }

    public void setNumberOfVideoSources(int numberOfVideoSources) {
        this.numberOfVideoSources = numberOfVideoSources;
    }

    public StreamAuthenticationMethod getStreamAuthenticationMethod() {
        return streamAuthenticationMethod;
    }

    public void setStreamAuthenticationMethod(StreamAuthenticationMethod streamAuthenticationMethod) {
        this.streamAuthenticationMethod = streamAuthenticationMethod;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ConnectionInfo)) {
            return false;
        }
        ConnectionInfo other = (ConnectionInfo) o;
        // The same address and port learnt as two different types are not equal; the learnt fields
        // play no part.
        return port == other.port && videoSource == other.videoSource && type == other.type
                && equal(serialNumber, other.serialNumber) && equal(address, other.address);
    }

    private static boolean equal(Object a, Object b) {
        // Null-safe comparison: two nulls are equal, and a null and a value are not.
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Uses only fields that equals also compares, so equal infos hash alike; for identifier
        // "S1_2" and port 80 the result is 31 times that string's hash plus 80.
        return 31 * getIdentifier().hashCode() + port;
    }

    @Override
    public String toString() {
        // An info with serial S1, video source 2 and no address prints as "S1_2@null:0 (null)".
        return getIdentifier() + "@" + address + ":" + port + " (" + type + ")";
    }
}
