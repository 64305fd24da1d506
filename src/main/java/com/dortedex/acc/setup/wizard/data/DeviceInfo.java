/*
 * Holds a fixed snapshot of one network device found during setup: its socket address, login,
 * serial number, firmware version, best VMD type, orientation data, video sources, view and source
 * counts, SD card capability and product type. Instances come either from the nested Builder,
 * which checks and normalises inputs and fills defaults, or from a Parcel through CREATOR, which
 * reads the fields back in exactly the order writeToParcel writes them. Credentials are split into
 * a user name and a password string when an instance is built, and getCredentials rebuilds them on
 * every call. equals and hashCode use every field, while equalsSerialNumber compares only serial
 * numbers.
 */
package com.dortedex.acc.setup.wizard.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortedex.acc.device.producttype.ProductType;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.setup.installation.TiltOrientation;
import com.dortedex.acc.setup.vmd.VmdType;
import com.dortedex.lib.data.Version;

import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class DeviceInfo implements Parcelable {

    /**
     * Zero counts serve as Builder defaults and as the lowest value the count setters accept, so
     * negative counts are rejected.
     */
    private static final int NO_VIDEO_SOURCES = 0;
    private static final int NO_VIEWS = 0;

    private final InetSocketAddress address;
    private final VmdType bestSupportedVmd;
    private final String userName;
    private final String password;
    private final String serialNumber;
    private final Version firmwareVersion;
    private final boolean isCameraOrientationSet;
    private final TiltOrientation tiltOrientation;
    private final String modelName;
    private final boolean isMultiSdCardDevice;
    private final ConnectionStatus connectionStatus;
    private final List<VideoSourceInfo> videoSourceInfos;
    private final int nbrOfVideoSources;
    private final int nbrOfViews;
    private final ProductType productType;

    /**
     * Reached only through Builder.build, which supplies a non-null address, serial number and
     * credentials. Credentials must be non-null here because their user name and password are read
     * at once. The password characters are copied into a new String, so later changes to the
     * caller's char array do not reach this object.
     */
    private DeviceInfo(String modelName, InetSocketAddress address, PasswordAuthentication credentials, String serialNumber,
                       Version firmwareVersion, VmdType bestSupportedVmd, boolean isCameraOrientationSet,
                       TiltOrientation tiltOrientation, List<VideoSourceInfo> videoSourceInfos, ConnectionStatus connectionStatus,
                       int nbrOfVideoSources, int nbrOfViews, boolean isMultiSdCardDevice, ProductType productType) {
        this.address = address;
        this.bestSupportedVmd = bestSupportedVmd;
        this.userName = credentials.getUserName();
        this.password = new String(credentials.getPassword());

        this.serialNumber = serialNumber;

        this.firmwareVersion = firmwareVersion;
        this.isCameraOrientationSet = isCameraOrientationSet;
        this.tiltOrientation = tiltOrientation;
        this.modelName = modelName;
        this.isMultiSdCardDevice = isMultiSdCardDevice;
        // Wraps the list that the Builder freshly copied from its TreeMap, so neither the Builder
        // nor callers of getVideoSourceInfos can change it. Calling add or set on the returned
        // list throws UnsupportedOperationException.
        this.videoSourceInfos = Collections.unmodifiableList(videoSourceInfos);
        this.connectionStatus = connectionStatus;
        this.nbrOfVideoSources = nbrOfVideoSources;
        this.nbrOfViews = nbrOfViews;
        this.productType = productType;
    }

    /**
     * Builds a new PasswordAuthentication with a new char array on each call, so a caller that
     * clears the returned password array leaves the stored password intact.
     */
    public PasswordAuthentication getCredentials() {
        return new PasswordAuthentication(userName, password.toCharArray());
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public Version getFirmwareVersion() {
        return firmwareVersion;
    }

    public VmdType getBestSupportedVmd() {
        return bestSupportedVmd;
    }

    public String getModelName() {
        return modelName;
    }

    public TiltOrientation getTiltOrientation() {
        return tiltOrientation;
    }

    /**
     * Returns the list as stored; for Builder-made instances it is read-only and sorted by
     * ascending video source index.
     */
    public List<VideoSourceInfo> getVideoSourceInfos() {
        return videoSourceInfos;
    }

    public InetSocketAddress getAddress() {
        return address;
    }

    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    public int getNbrOfVideoSources() {
        return nbrOfVideoSources;
    }

    public int getNbrOfViews() {
        return nbrOfViews;
    }

    public boolean isCameraOrientationSet() {
        return isCameraOrientationSet;
    }

    public boolean isMultiSdCardDevice() {
        return isMultiSdCardDevice;
    }

    public ProductType getProductType() {
        return productType;
    }

    /**
     * Compares the serial number of the two devices.
     *
     * @param deviceInfo to compare with
     * @return true if and only if the serial numbers of the two devices are equal, ignoring case
     */
    public boolean equalsSerialNumber(DeviceInfo deviceInfo) {
        // Gives false when either serial number is null, so two devices that both lack one never
        // match. Example: "00408CABCDEF" matches "00408cabcdef" here, but equals treats them as
        // different because it compares case-sensitively and also checks every other field.
        if (deviceInfo != null && deviceInfo.getSerialNumber() != null && serialNumber != null) {
            return serialNumber.equalsIgnoreCase(deviceInfo.getSerialNumber());
        }

        return false;
    }

    @Override
    public String toString() {
        // The password is left out of this text, while the user name is included.
        // productType.name() needs a non-null product type, which both the Builder default and its
        // setter provide.
        return "DeviceInfo{" +
                "address=" + address +
                ", bestSupportedVmd=" + bestSupportedVmd +
                ", userName='" + userName + '\'' +
                ", serialNumber='" + serialNumber + '\'' +
                ", firmwareVersion=" + firmwareVersion +
                ", isCameraOrientationSet=" + isCameraOrientationSet +
                ", tiltOrientation=" + tiltOrientation +
                ", modelName='" + modelName + '\'' +
                ", isMultiSdCardDevice=" + isMultiSdCardDevice +
                ", connectionStatus=" + connectionStatus +
                ", videoSourceInfos=" + videoSourceInfos +
                ", nbrOfVideoSources=" + nbrOfVideoSources +
                ", nbrOfViews=" + nbrOfViews +
                ", productType=" + productType.name() +
                '}';
    }

    // Parcelable interface implementation.

    public static final Parcelable.Creator<DeviceInfo> CREATOR = new Parcelable.Creator<DeviceInfo>() {

        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which relies on reading the fields in the same
            // order writeToParcel wrote them.
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }

    };

    /**
     * Reads fields in exactly the order writeToParcel writes them. Moving, adding or removing a
     * field on only one side shifts every later read and gives wrong values or exceptions. An enum
     * name that is no longer defined makes valueOf throw IllegalArgumentException.
     */
    public DeviceInfo(Parcel parcel) {
        this.address = (InetSocketAddress) parcel.readSerializable();
        this.userName = parcel.readString();
        this.password = parcel.readString();
        this.serialNumber = parcel.readString();
        this.firmwareVersion = parcel.readParcelable(Version.class.getClassLoader());
        // The VMD type is sent as its ordinal, so reordering or inserting VmdType constants
        // changes which type a parcel decodes to. An ordinal past the end of values() throws
        // ArrayIndexOutOfBoundsException.
        this.bestSupportedVmd = VmdType.values()[parcel.readInt()];
        // Booleans are sent as ints: 1 means true and any other value means false.
        this.isCameraOrientationSet = parcel.readInt() == 1;
        this.tiltOrientation = TiltOrientation.valueOf(parcel.readString());
        this.modelName = parcel.readString();
        this.connectionStatus = ConnectionStatus.valueOf(parcel.readString());
        // readArrayList needs the VideoSourceInfo class loader to recreate the parcelled elements.
        this.videoSourceInfos = parcel.readArrayList(VideoSourceInfo.class.getClassLoader());
        this.nbrOfVideoSources = parcel.readInt();
        this.nbrOfViews = parcel.readInt();
        this.isMultiSdCardDevice = parcel.readInt() == 1;
        this.productType = ProductType.valueOf(parcel.readString());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The address goes through Java serialization, and the Parcel constructor casts it back to
        // InetSocketAddress.
        parcel.writeSerializable(address);
        parcel.writeString(userName);
        parcel.writeString(password);
        parcel.writeString(serialNumber);
        parcel.writeParcelable(firmwareVersion, flags);
        // Enums are written by name, except this one, which is written by ordinal. Each enum must
        // be non-null here because ordinal() and name() are called on it, and the Builder
        // guarantees that.
        parcel.writeInt(bestSupportedVmd.ordinal());
        parcel.writeInt(isCameraOrientationSet ? 1 : 0);
        parcel.writeString(tiltOrientation.name());
        parcel.writeString(modelName);
        parcel.writeString(connectionStatus.name());
        parcel.writeList(videoSourceInfos);
        parcel.writeInt(nbrOfVideoSources);
        parcel.writeInt(nbrOfViews);
        parcel.writeInt(isMultiSdCardDevice ? 1 : 0);
        parcel.writeString(productType.name());
    }

    /**
     * Compares all fields, including the password and the video source lists element by element.
     * Serial numbers are compared case-sensitively, which works when both values came through the
     * Builder's upper-casing.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeviceInfo that = (DeviceInfo) o;

        if (isCameraOrientationSet != that.isCameraOrientationSet) return false;
        if (isMultiSdCardDevice != that.isMultiSdCardDevice) return false;
        if (nbrOfVideoSources != that.nbrOfVideoSources) return false;
        if (nbrOfViews != that.nbrOfViews) return false;
        if (address != null ? !address.equals(that.address) : that.address != null) return false;
        if (bestSupportedVmd != that.bestSupportedVmd) return false;
        if (userName != null ? !userName.equals(that.userName) : that.userName != null) return false;
        if (password != null ? !password.equals(that.password) : that.password != null) return false;
        if (serialNumber != null ? !serialNumber.equals(that.serialNumber) : that.serialNumber != null)
            return false;
        if (firmwareVersion != null ? !firmwareVersion.equals(that.firmwareVersion) : that.firmwareVersion != null)
            return false;
        if (tiltOrientation != that.tiltOrientation) return false;
        if (modelName != null ? !modelName.equals(that.modelName) : that.modelName != null)
            return false;
        if (connectionStatus != that.connectionStatus) return false;
        if (videoSourceInfos != null ? !videoSourceInfos.equals(that.videoSourceInfos) : that.videoSourceInfos != null)
            return false;
        return productType == that.productType;
    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, folding each in as result = 31 * result +
        // fieldHash, so equal objects get equal hashes. Booleans count as 1 or 0, and the two
        // counts are added as plain ints.
        int result = address != null ? address.hashCode() : 0;
        result = 31 * result + (bestSupportedVmd != null ? bestSupportedVmd.hashCode() : 0);
        result = 31 * result + (userName != null ? userName.hashCode() : 0);
        result = 31 * result + (password != null ? password.hashCode() : 0);
        result = 31 * result + (serialNumber != null ? serialNumber.hashCode() : 0);
        result = 31 * result + (firmwareVersion != null ? firmwareVersion.hashCode() : 0);
        result = 31 * result + (isCameraOrientationSet ? 1 : 0);
        result = 31 * result + (tiltOrientation != null ? tiltOrientation.hashCode() : 0);
        result = 31 * result + (modelName != null ? modelName.hashCode() : 0);
        result = 31 * result + (isMultiSdCardDevice ? 1 : 0);
        result = 31 * result + (connectionStatus != null ? connectionStatus.hashCode() : 0);
        result = 31 * result + (videoSourceInfos != null ? videoSourceInfos.hashCode() : 0);
        result = 31 * result + nbrOfVideoSources;
        result = 31 * result + nbrOfViews;
        result = 31 * result + (productType != null ? productType.hashCode() : 0);
        return result;
    }

    /**
     * Collects values, with defaults set in the constructor or in field initialisers. Address and
     * serial number are required and are checked in build. Every object setter rejects null with
     * IllegalArgumentException, and each setter returns this for chaining. A Builder can be used
     * again, because build copies the video sources, so later additions do not change objects
     * already built.
     */
    public static class Builder {

        /**
         * Empty strings rather than null, so build can always form a PasswordAuthentication from
         * username and password when no credentials object was given.
         */
        private String modelName = "";
        private InetSocketAddress address;
        private String username = "";
        private String password = "";
        /**
         * When set, this takes precedence over username and password in build, whatever order the
         * setters were called in.
         */
        private PasswordAuthentication credentials;
        private String serialNumber;
        private TiltOrientation tiltOrientation = TiltOrientation.NOT_APPLICABLE;
        /**
         * Keyed by video source index. This rejects duplicate indices and makes build return
         * sources in ascending index order, whatever order they were added in.
         */
        private final TreeMap<Integer, VideoSourceInfo> videoSources;
        private Version firmwareVersion;
        private VmdType bestSupportedVmd;
        private ConnectionStatus connectionStatus;
        private int nbrOfVideoSources;
        private int nbrOfViews;
        private boolean isCameraOrientationSet;
        private boolean isMultiSdCardDevice;
        private ProductType productType;

        public Builder() {
            this.videoSources = new TreeMap<>();
            this.firmwareVersion = Version.ZERO_VERSION;
            this.bestSupportedVmd = VmdType.UNKNOWN;
            this.connectionStatus = ConnectionStatus.UNKNOWN;
            this.nbrOfVideoSources = DeviceInfo.NO_VIDEO_SOURCES;
            this.nbrOfViews = DeviceInfo.NO_VIEWS;
            this.isCameraOrientationSet = false;
            this.isMultiSdCardDevice = false;
            this.productType = ProductType.UNKNOWN;
        }

        public Builder address(InetSocketAddress address) {
            if (address == null) {
                throw new IllegalArgumentException("address must not be null");
            }
            this.address = address;
            return this;
        }

        public Builder serialNumber(String serialNumber) {
            if (serialNumber == null) {
                throw new IllegalArgumentException("serialNumber must not be null");
            }
            // Strips colons and upper-cases with a fixed US locale, so the result does not depend
            // on the device language. For example, "00:40:8c:ab:cd:ef" becomes "00408CABCDEF".
            this.serialNumber = serialNumber.replaceAll(":", "").toUpperCase(Locale.US);
            return this;
        }

        public Builder firmwareVersion(Version firmwareVersion) {
            if (firmwareVersion == null) {
                throw new IllegalArgumentException("firmwareVersion must not be null");
            }
            this.firmwareVersion = firmwareVersion;
            return this;
        }

        public Builder bestSupportedVmd(VmdType bestSupportedVmd) {
            if (bestSupportedVmd == null) {
                throw new IllegalArgumentException("bestSupportedVmd");
            }
            this.bestSupportedVmd = bestSupportedVmd;
            return this;
        }

        public Builder username(String username) {
            if (username == null) {
                throw new IllegalArgumentException("username must not be null");
            }
            this.username = username;
            return this;
        }

        public Builder password(String password) {
            if (password == null) {
                throw new IllegalArgumentException("password must not be null");
            }
            this.password = password;
            return this;
        }

        public Builder credentials(PasswordAuthentication credentials) {
            if (credentials == null) {
                throw new IllegalArgumentException("password must not be null");
            }
            this.credentials = credentials;
            return this;
        }

        public Builder tiltOrientation(TiltOrientation tiltOrientation) {
            if (tiltOrientation == null) {
                throw new IllegalArgumentException("tiltOrientation must not be null");
            }
            this.tiltOrientation = tiltOrientation;
            return this;
        }

        public Builder modelName(String modelName) {
            if (modelName == null) {
                throw new IllegalArgumentException("modelName must not be null");
            }
            this.modelName = modelName;
            return this;
        }

        public Builder addVideoSource(VideoSourceInfo videoSource) {
            // A duplicate index throws IllegalArgumentException and keeps the source that was
            // added first. For example, adding index 0 twice fails on the second call.
            if (videoSources.containsKey(videoSource.getIndex())) {
                throw new IllegalArgumentException("Multiple video source with index " + videoSource.getIndex());
            }
            videoSources.put(videoSource.getIndex(), videoSource);
            return this;
        }

        public Builder addVideoSources(Collection<? extends VideoSourceInfo> videoSources) {
            // Adds sources one at a time. If a duplicate index turns up partway through, the
            // sources before it stay added and the rest are skipped.
            for (VideoSourceInfo videoSource : videoSources) {
                addVideoSource(videoSource);
            }
            return this;
        }

        public Builder connectionStatus(ConnectionStatus connectionStatus) {
            if (connectionStatus == null) {
                throw new IllegalArgumentException("connectionStatus must not be null");
            }
            this.connectionStatus = connectionStatus;
            return this;
        }

        public Builder nbrOfVideoSources(int nbrOfVideoSources) {
            // Zero is allowed; only negative values are rejected.
            if (nbrOfVideoSources < NO_VIDEO_SOURCES) {
                throw new IllegalArgumentException("nbrOfVideoSources must not be less than 0.");
            }
            this.nbrOfVideoSources = nbrOfVideoSources;
            return this;
        }

        public Builder nbrOfViews (int nbrOfViews) {
            // Zero is allowed here too; only negative values are rejected.
            if (nbrOfViews < NO_VIEWS) {
                throw new IllegalArgumentException("nbrOfViews must not be less than 0.");
            }
            this.nbrOfViews = nbrOfViews;
            return this;
        }

        public Builder isCameraOrientationSet(boolean isCameraOrientationSet) {
            this.isCameraOrientationSet = isCameraOrientationSet;
            return this;
        }

        public Builder isMultiSdCardDevice(boolean isMultiSdCardDevice) {
            this.isMultiSdCardDevice = isMultiSdCardDevice;
            return this;
        }

        public Builder productType(ProductType productType) {
            if (productType == null) {
                throw new IllegalArgumentException("productType must not be null");
            }
            this.productType = productType;
            return this;
        }

        /**
         * Fails with IllegalArgumentException unless both address and serialNumber were set. A
         * credentials object, if given, is used in place of username and password. Otherwise those
         * two, which default to empty strings, form a new PasswordAuthentication. The TreeMap
         * values are copied into a new list sorted by index.
         */
        public DeviceInfo build() {
            if (address == null) {
                throw new IllegalArgumentException("Mandatory parameter address missing");
            }
            if (serialNumber == null) {
                throw new IllegalArgumentException("Mandatory parameter serialNumber missing");
            }

            return new DeviceInfo(modelName, address,
                    credentials == null ? new PasswordAuthentication(username, password.toCharArray()) : credentials,
                    serialNumber, firmwareVersion, bestSupportedVmd, isCameraOrientationSet, tiltOrientation,
                    new ArrayList<>(videoSources.values()), connectionStatus, nbrOfVideoSources,
                    nbrOfViews, isMultiSdCardDevice, productType);
        }

    }

}
