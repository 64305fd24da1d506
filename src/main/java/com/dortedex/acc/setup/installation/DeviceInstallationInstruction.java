/*
 * Describes how one device should be set up: its connection details, credentials, tilt
 * orientation, selected video sources with their storage, product type and firmware version.
 * Instances are made only through the nested Builder, which validates each value as it is set and
 * checks the required ones in build. The constructor then copies the video source map into an
 * unmodifiable one. The object can be written to an Android Parcel, and reading it back sends
 * every value through the same Builder, so the same validation applies on both sides.
 */
package com.dortedex.acc.setup.installation;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortedex.acc.device.producttype.ProductType;
import com.dortedex.lib.data.Version;
import com.dortedex.lib.vapix3.VapixDevice;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Immutable description of how a device should be set up.
 */
public class DeviceInstallationInstruction implements Parcelable {

    private final String address;
    private final int port;
    private final String username;
    private final String password;
    private final String serialNumber;
    private final TiltOrientation tiltOrientation;
    /**
     * Keyed by video source index; the Builder allows at most one source per index.
     */
    private final Map<Integer, InstallationVideoSource> videoSources;
    private final ProductType productType;
    private final Version firmwareVersion;

    /**
     * These are the only two user names the Builder accepts.
     */
    private static final String USER_NAME_ROOT = "root";
    private static final String USER_NAME_ACC_ADMIN = "ACCAdmin";

    private DeviceInstallationInstruction(String serialNumber, String address, int port,
                                          String username, String password,
                                          TiltOrientation tiltOrientation,
                                          Map<Integer, InstallationVideoSource> videoSources,
                                          ProductType productType,
                                          Version firmwareVersion) {
        this.address = address;
        this.port = port;
        this.username = username;
        this.password = password;
        this.serialNumber = serialNumber;
        this.tiltOrientation = tiltOrientation;
        // Because the map is copied before it is wrapped, later changes to the Builder's map, such
        // as another addVideoSource, do not reach this instance.
        this.videoSources = Collections.unmodifiableMap(new HashMap<>(videoSources));
        this.productType = productType;
        this.firmwareVersion = firmwareVersion;
    }

    public static Builder builder() {
        return new Builder();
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

    public Map<Integer, InstallationVideoSource> getVideoSources() {
        return videoSources;
    }

    /**
     * Builds a fresh set on each call. Sources without storage are skipped, and several sources
     * sharing an equal storage info give a single entry.
     */
    public Set<InstallationStorageInfo> getStorageInfos() {
        Set<InstallationStorageInfo> infos = new HashSet<>();
        for (InstallationVideoSource videoSource : getVideoSources().values()) {
            if (videoSource.getStorageInfo() != null) {
                infos.add(videoSource.getStorageInfo());
            }
        }
        return infos;
    }

    public TiltOrientation getTiltOrientation() {
        return tiltOrientation;
    }

    public ProductType getProductType() {
        return productType;
    }

    public Version getFirmwareVersion() {
        return firmwareVersion;
    }

    public VapixDevice toVapixDevice() {
        return new VapixDevice(address, port, username, password, serialNumber);
    }

    @Override
    public String toString() {
        // Masks the password; productType and firmwareVersion are not printed.
        return "DeviceInstallationInstruction{" +
            "serialNumber='" + serialNumber + '\'' +
            ", address='" + address + '\'' +
            ", port=" + port +
            ", username='" + username + '\'' +
            ", password='****'" +
            ", tiltOrientation=" + tiltOrientation +
            ", videoSources=" + videoSources +
            '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in CREATOR exactly. Enums are written by
        // name and read back with valueOf, so renaming a TiltOrientation or ProductType constant
        // breaks reading.
        dest.writeString(serialNumber);
        dest.writeString(address);
        dest.writeInt(port);
        dest.writeString(username);
        dest.writeString(password);
        dest.writeString(tiltOrientation.name());
        dest.writeString(productType.name());
        dest.writeString(firmwareVersion.getAsString());
        // The count is written first so the reader knows how many parcelables follow. The map keys
        // are not written, because each source carries its own index.
        dest.writeInt(videoSources.size());
        for (InstallationVideoSource source : videoSources.values()) {
            dest.writeParcelable(source, flags);
        }
    }

    public static final Creator<DeviceInstallationInstruction> CREATOR = new Creator<DeviceInstallationInstruction>() {
        // Rebuilds through the Builder, so a parcel holding an unaccepted user name, an
        // unsupported product type or conflicting storage throws IllegalArgumentException here.
        public DeviceInstallationInstruction createFromParcel(Parcel source) {
            Builder builder = new Builder();
            builder
                    .serialNumber(source.readString())
                    .address(source.readString())
                    .port(source.readInt())
                    .username(source.readString())
                    .password(source.readString())
                    .tiltOrientation(TiltOrientation.valueOf(source.readString()))
                    .productType(ProductType.valueOf(source.readString()))
                    .firmwareVersion(Version.fromStringAllowUnknownVersion(source.readString()));
            // addVideoSource keys each source by its own index again, so the order in which
            // sources were written does not matter.
            int nbrOfVideoSources = source.readInt();

            for (int i = 0; i < nbrOfVideoSources; i++) {
                InstallationVideoSource videoSource = source.readParcelable(InstallationVideoSource.class.getClassLoader());
                builder.addVideoSource(videoSource);
            }
            return builder.build();
        }

        public DeviceInstallationInstruction[] newArray(int size) {
            return new DeviceInstallationInstruction[size];
        }
    };

    /**
     * Defaults are port 80, user root, tilt NOT_APPLICABLE and an unknown firmware version.
     * Address, serial number and product type have no default, and build rejects their absence.
     */
    public static class Builder {
        private int port = 80;
        private String address;
        private String username = USER_NAME_ROOT;
        private String password = "";
        private String serialNumber;
        private TiltOrientation tiltOrientation = TiltOrientation.NOT_APPLICABLE;
        private final Map<Integer, InstallationVideoSource> videoSources = new HashMap<>();
        private ProductType productType;
        private Version firmwareVersion = Version.UNKNOWN_VERSION;

        public Builder address(String address) {
            if (address == null) {
                throw new IllegalArgumentException("address must not be null");
            }
            this.address = address;
            return this;
        }

        public Builder port(int port) {
            this.port = port;
            return this;
        }

        public Builder serialNumber(String serialNumber) {
            if (serialNumber == null) {
                throw new IllegalArgumentException("serialNumber must not be null");
            }
            this.serialNumber = serialNumber;
            return this;
        }

        public Builder username(String username) {
            if (username == null) {
                throw new IllegalArgumentException("username must not be null");
            }
            // Any other name is rejected, including root or ACCAdmin in different letter case,
            // because equals is case-sensitive.
            if (USER_NAME_ROOT.equals(username) || USER_NAME_ACC_ADMIN.equals(username)) {
                this.username = username;
            } else {
                throw new IllegalArgumentException("User name must be root or " + USER_NAME_ACC_ADMIN);
            }
            return this;
        }

        public Builder password(String password) {
            if (password == null) {
                throw new IllegalArgumentException("password must not be null");
            }
            this.password = password;
            return this;
        }

        public Builder tiltOrientation(TiltOrientation tiltOrientation) {
            if (tiltOrientation == null) {
                throw new IllegalArgumentException("tiltOrientation must not be null");
            }
            this.tiltOrientation = tiltOrientation;
            return this;
        }

        public Builder addVideoSource(InstallationVideoSource videoSource) {
            // A second source with the same index throws instead of replacing the first. Storage
            // is checked before the put, so a rejected source leaves the map unchanged.
            if (videoSources.containsKey(videoSource.getIndex())) {
                throw new IllegalArgumentException(
                        "Multiple video source with index " + videoSource.getIndex());
            }
            verifyStorageInfo(videoSource.getStorageInfo());
            videoSources.put(videoSource.getIndex(), videoSource);
            return this;
        }

        public Builder productType(ProductType productType) {
            // Rejects both a missing product type and UNSUPPORTED.
            if (productType == null || productType == ProductType.UNSUPPORTED) {
                throw new IllegalArgumentException("Product type must not be null or unsupported.");
            }
            this.productType = productType;
            return this;
        }

        public Builder firmwareVersion(Version firmwareVersion) {
            // Unlike the other setters, this one performs no check.
            this.firmwareVersion = firmwareVersion;
            return this;
        }

        /**
         * Checks the storage of a new source against all storage already added. The infos are
         * gathered into a set, so equal infos shared by several sources count once. For example,
         * if sources 0 and 1 both use an SD card, adding source 2 with a network share gives
         * countSDCard 1 and countNetworkShare 1, which throws. Two different NVR infos give
         * countNvr 2, which also throws. A null new info skips every check.
         */
        private void verifyStorageInfo(InstallationStorageInfo newInfo) {
            if (newInfo == null) {
                return;
            }
            Set<InstallationStorageInfo> infos = new HashSet<>();
            infos.add(newInfo);
            for (InstallationVideoSource videoSource : videoSources.values()) {
                if (videoSource.getStorageInfo() != null) {
                    infos.add(videoSource.getStorageInfo());
                }
            }

            int countSDCard = 0;
            int countNvr = 0;
            int countNetworkShare = 0;
            for (InstallationStorageInfo info : infos) {
                if (info == null) {
                    throw new IllegalArgumentException("Unsupported storage type: storage info is null");
                } else if (info.getStorageType() == StorageType.SD_CARD) {
                    countSDCard++;
                } else if (info.getStorageType() == StorageType.NVR) {
                    countNvr++;
                } else if (info.getStorageType() == StorageType.NETWORK_SHARE) {
                    countNetworkShare++;
                } else {
                    // Any storage type other than SD card, NVR or network share is rejected, and
                    // the message names the class of the info.
                    throw new IllegalArgumentException(
                            "Unsupported storage type: " + info.getClass());
                }
            }

            if (countSDCard > 0 && (countNvr > 0 || countNetworkShare > 0)) {
                throw new IllegalArgumentException("SD card storage cannot be mixed with other storage types");
            }

            if (countNvr > 1) {
                throw new IllegalArgumentException("More than one NVR is not allowed");
            }
        }

        /**
         * Replaces the sources instead of appending. If one source fails validation partway, the
         * sources added before it stay in the builder.
         */
        public Builder videoSources(Collection<? extends InstallationVideoSource> videoSources) {
            this.videoSources.clear();
            for (InstallationVideoSource videoSource : videoSources) {
               addVideoSource(videoSource);
            }
            return this;
        }

        /**
         * Port, username, password, tilt and firmware always hold values because of the defaults,
         * so only these three must be set by the caller.
         */
        public DeviceInstallationInstruction build() {
            if (address == null) {
                throw new IllegalArgumentException("Mandatory parameter address missing");
            }
            if (serialNumber == null) {
                throw new IllegalArgumentException("Mandatory parameter serialNumber missing");
            }
            if (productType == null) {
                throw new IllegalArgumentException("Mandatory parameter product type missing");
            }
            return new DeviceInstallationInstruction(serialNumber, address, port, username, password, tiltOrientation, videoSources, productType, firmwareVersion);
        }
    }
}
