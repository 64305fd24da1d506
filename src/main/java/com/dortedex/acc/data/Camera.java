/*
 * Describes one video source of a device as the app streams it. The serial number and video source
 * index form its identity. Address, port, connection status, user, stream authentication method,
 * video source count, firmware version and the anonymous viewer flag are set as logins learn them.
 * It serves as StreamInfo through getName, getId and a null AdditionalInfoHandler, converts to a
 * VapixDevice for requests, and is Parcelable so it can be passed between components. equals and
 * hashCode use only the identifier, so copies with different addresses or statuses count as the
 * same camera.
 */
package com.dortedex.acc.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.enums.UserRole;
import com.dortedex.lib.data.Version;
import com.dortedex.lib.multiview.stream.AdditionalInfoHandler;
import com.dortedex.lib.multiview.stream.StreamInfo;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod;
import com.dortedex.lib.vapix3.VapixDevice;

/**
 * One video source of a device in a site, with what the last login learnt about it: where it
 * answered, as which user, and how its streams authenticate.
 */
public class Camera implements StreamInfo, Parcelable {
    /**
     * Serial number, name, video source and database id are fixed at construction; the remaining
     * fields change as the camera is reached.
     */
    private final String serialNumber;
    private final String name;
    private final int videoSource;
    private final long myAxisCameraLocalDatabaseId;
    private String address;
    private int port;
    private ConnectionStatus status;
    /**
     * Starts as an empty User, and setUser replaces null with a new one, so getUserRole and
     * getUsername never dereference null.
     */
    private User user = new User();
    private StreamAuthenticationMethod streamAuthenticationMethod = StreamAuthenticationMethod.RTSP;
    private int nbrOfVideoSources = 1;
    private Version firmwareVersion = Version.UNKNOWN_VERSION;
    private boolean anonymousViewerActive;

    public Camera(String serialNumber, String name, String address, int port, ConnectionStatus status,
                  int videoSource, long myAxisCameraLocalDatabaseId) {
        this.serialNumber = serialNumber;
        this.name = name;
        this.address = address;
        this.port = port;
        this.status = status;
        this.videoSource = videoSource;
        this.myAxisCameraLocalDatabaseId = myAxisCameraLocalDatabaseId;
    }

    public Camera(String serialNumber, String name, ConnectionStatus status, int videoSource,
                  long myAxisCameraLocalDatabaseId) {
        // With no address the port is 0 until setAddress and setPort fill them in.
        this(serialNumber, name, null, 0, status, videoSource, myAxisCameraLocalDatabaseId);
    }

    /**
     * "serial_videoSource", the same as ConnectionInfo.getIdentifier().
     */
    public String getIdentifier() {
        // Serial S1 with video source 2 gives "S1_2"; equals, hashCode and toString build on this
        // value.
        return serialNumber + "_" + videoSource;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    @Override
    public String getName() {
        return name;
    }

    public int getVideoSource() {
        return videoSource;
    }

    public long getMyAxisCameraLocalDatabaseId() {
        return myAxisCameraLocalDatabaseId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public ConnectionStatus getConnectionStatus() {
        return status;
    }

    public void setStatus(ConnectionStatus status) {
        this.status = status;
    }

    public void setUser(User user) {
        this.user = user == null ? new User() : user;
    }

    public UserRole getUserRole() {
        return user.getRole();
    }

    public String getUsername() {
        return user.getName();
    }

    public StreamAuthenticationMethod getStreamAuthenticationMethod() {
        return streamAuthenticationMethod;
    }

    public void setStreamAuthenticationMethod(StreamAuthenticationMethod streamAuthenticationMethod) {
        this.streamAuthenticationMethod = streamAuthenticationMethod;
    }

    public int getNbrOfVideoSources() {
        return nbrOfVideoSources;
    }

    public void setNbrOfVideoSources(int nbrOfVideoSources) {
        this.nbrOfVideoSources = nbrOfVideoSources;
    }

    public Version getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(Version firmwareVersion) {
        // Null becomes UNKNOWN_VERSION, so getFirmwareVersion always returns a Version object.
        this.firmwareVersion = firmwareVersion == null ? Version.UNKNOWN_VERSION : firmwareVersion;
    }

    public boolean isAnonymousViewerActive() {
        return anonymousViewerActive;
    }

    public void setAnonymousViewerActive(boolean anonymousViewerActive) {
        this.anonymousViewerActive = anonymousViewerActive;
    }

    /**
     * The device as the VAPIX clients reach it, logged in as this camera's user.
     */
    public VapixDevice toVapixDevice(String password) {
        // Uses the address and port held at call time; a camera built without them gives a device
        // with a null address and port 0.
        return new VapixDevice(address, port, getUsername(), password, serialNumber);
    }

    @Override
    public AdditionalInfoHandler getAdditionalInfoHandler() {
        // No extra stream information is supplied for a camera.
        return null;
    }

    @Override
    public long getId() {
        // The StreamInfo id is the local database id given at construction.
        return myAxisCameraLocalDatabaseId;
    }

    @Override
    public boolean equals(Object o) {
        // Two cameras with the same serial and video source are equal even if name, address or
        // status differ; hashCode uses the same identifier, so hashing stays consistent with
        // equals.
        return o instanceof Camera && getIdentifier().equals(((Camera) o).getIdentifier());
    }

    @Override
    public int hashCode() {
        return getIdentifier().hashCode();
    }

    @Override
    public String toString() {
        return "Camera{" + getIdentifier() + ", name=" + name + ", " + address + ":" + port + ", " + status + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel exactly: serial, name, address, port, status
        // value (-1 for null), video source, id, role value, method name or null, video source
        // count, firmware, then the flag as 1 or 0.
        dest.writeString(serialNumber);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeInt(port);
        dest.writeInt(status == null ? -1 : status.getValue());
        dest.writeInt(videoSource);
        dest.writeLong(myAxisCameraLocalDatabaseId);
        dest.writeInt(user.getRole().getValue());
        dest.writeString(streamAuthenticationMethod == null ? null : streamAuthenticationMethod.name());
        dest.writeInt(nbrOfVideoSources);
        dest.writeParcelable(firmwareVersion, flags);
        dest.writeInt(anonymousViewerActive ? 1 : 0);
    }

    public static final Creator<Camera> CREATOR = new Creator<Camera>() {
        @Override
        public Camera createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the reads follow writeToParcel: serial,
            // name, address, port, status, video source, id.
            Camera camera = new Camera(source.readString(), source.readString(), source.readString(),
                    source.readInt(), ConnectionStatus.valueOf(source.readInt()), source.readInt(), source.readLong());
            // A new User is filled with the role value read from the parcel.
            User user = new User();
            user.setRole(UserRole.valueOf(source.readInt()));
            camera.setUser(user);
            String method = source.readString();
            // The null written for a null method reads back as null; any other name is looked up
            // as an enum constant.
            camera.setStreamAuthenticationMethod(method == null ? null : StreamAuthenticationMethod.valueOf(method));
            camera.setNbrOfVideoSources(source.readInt());
            // Version's class loader is needed to recreate the Parcelable; a null result becomes
            // UNKNOWN_VERSION through the setter.
            camera.setFirmwareVersion(source.<Version>readParcelable(Version.class.getClassLoader()));
            camera.setAnonymousViewerActive(source.readInt() == 1);
            return camera;
        }

        @Override
        public Camera[] newArray(int size) {
            return new Camera[size];
        }
    };
}
