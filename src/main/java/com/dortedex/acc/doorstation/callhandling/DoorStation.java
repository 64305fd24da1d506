/*
 * Holds a door station's connection details: serial, name, address, port, user, password, video
 * source and stream authentication method. It can be written to and rebuilt from an Android Parcel
 * to pass between components. Its fields are all final and set once. toVapixDevice and toCamera
 * repackage the same fields into the library types used for device access and video streaming.
 */
package com.dortedex.acc.doorstation.callhandling;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortedex.acc.data.Camera;
import com.dortedex.acc.data.User;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod;
import com.dortedex.lib.vapix3.VapixDevice;

public class DoorStation implements Parcelable {
    private final String serial;
    private final String name;
    private final String ipAddress;
    private final int port;
    private final User user;
    private final String password;
    private final int videoSourceId;
    private final StreamAuthenticationMethod streamAuthenticationMethod;
    private final ConnectionStatus connectionStatus;

    /**
     * Note the parameter order: port comes before ipAddress, while the fields are declared the
     * other way round.
     */
    public DoorStation(String serial, String name, int port, String ipAddress, User user, String password,
                       int videoSourceId, StreamAuthenticationMethod streamAuthenticationMethod,
                       ConnectionStatus connectionStatus) {
        this.serial = serial;
        this.name = name;
        this.port = port;
        this.ipAddress = ipAddress;
        this.user = user;
        this.password = password;
        this.videoSourceId = videoSourceId;
        this.streamAuthenticationMethod = streamAuthenticationMethod;
        this.connectionStatus = connectionStatus;
    }

    public String getSerial() {
        return serial;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        // Dereferences user, so it requires a non-null user.
        return user.getName();
    }

    public int getPort() {
        return port;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getPassword() {
        return password;
    }

    public int getVideoSourceId() {
        return videoSourceId;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one without the
     * other shifts every later field.
     */
    public DoorStation(Parcel in) {
        serial = in.readString();
        name = in.readString();
        port = in.readInt();
        ipAddress = in.readString();
        // User is itself Parcelable, so its class loader is passed in order to rebuild it.
        user = in.readParcelable(User.class.getClassLoader());
        password = in.readString();
        videoSourceId = in.readInt();
        // The two enum values are written as Serializable and cast back on read.
        streamAuthenticationMethod = (StreamAuthenticationMethod) in.readSerializable();
        connectionStatus = (ConnectionStatus) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serial);
        dest.writeString(name);
        dest.writeInt(port);
        dest.writeString(ipAddress);
        dest.writeParcelable(user, flags);
        dest.writeString(password);
        dest.writeInt(videoSourceId);
        dest.writeSerializable(streamAuthenticationMethod);
        dest.writeSerializable(connectionStatus);
    }

    /**
     * Android reads this static CREATOR field to rebuild instances and arrays from a Parcel.
     */
    public static final Creator CREATOR = new Creator() {
        public DoorStation createFromParcel(Parcel in) {
            return new DoorStation(in);
        }

        public DoorStation[] newArray(int size) {
            return new DoorStation[size];
        }
    };

    public VapixDevice toVapixDevice() {
        // The login name comes from user via getUsername, so this also needs a non-null user.
        return new VapixDevice(ipAddress, port, getUsername(), password, serial);
    }

    public Camera toCamera() {
        // The user and stream authentication method are not constructor arguments of Camera, so
        // they are set afterwards.
        Camera camera = new Camera(serial, name, ipAddress, port, connectionStatus, videoSourceId, -1L);
        camera.setUser(user);
        camera.setStreamAuthenticationMethod(streamAuthenticationMethod);
        return camera;
    }
}
