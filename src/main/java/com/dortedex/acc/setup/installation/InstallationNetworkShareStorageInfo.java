/*
 * Describes network-share storage for an installation: the share's display name, IPv4 and IPv6
 * link-local addresses, share name, credentials and quota, all fixed at construction. The disk id
 * passed to the base class is always the same constant. Because of that, the base-class equality
 * and hash add the same term for every instance, and the fields declared here decide the outcome.
 * Instances move through Android parcels by writeToParcel and CREATOR, which must read the fields
 * back in the exact order they are written.
 */
package com.dortedex.acc.setup.installation;

import android.os.Parcel;
import android.os.Parcelable;

public class InstallationNetworkShareStorageInfo extends InstallationStorageInfo {

  /**
   * The only disk id used for this kind of storage. It is not written to the parcel because the
   * constructor always supplies it again.
   */
  private static final String NETWORK_SHARE_ID = "NetworkShare";

  private final String niceName;
  private final String ipv4Address;
  private final String ipv6LinkLocalAddress;
  private final String shareName;
  private final String password;
  private final String username;
  private final int quota;

  /**
   * Parameters take username before password, unlike the field declaration order, so callers and
   * createFromParcel must pass them in this order.
   */
  public InstallationNetworkShareStorageInfo(String niceName, String ipv4Address, String ipv6LinkLocalAddress, String
          shareName, String username, String password, int quota) {
    super(NETWORK_SHARE_ID);
    this.niceName = niceName;
    this.ipv4Address = ipv4Address;
    this.ipv6LinkLocalAddress = ipv6LinkLocalAddress;
    this.shareName = shareName;
    this.password = password;
    this.username = username;
    this.quota = quota;
  }

  public String getNiceName() {
    return niceName;
  }

  public String getIpv4Address() {
    return ipv4Address;
  }

  public String getIpv6LinkLocalAddress() {
    return ipv6LinkLocalAddress;
  }

  public String getShareName() {
    return shareName;
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }

  public int getQuota() {
    return quota;
  }

  @Override
  public String toString() {
    // The password is replaced by a fixed placeholder so printing the object never includes its
    // value. The other fields and the base description are shown as they are.
    return "InstallationNetworkShareStorageInfo{" +
        "niceName='" + niceName + '\'' +
        ", ipv4Address='" + ipv4Address + '\'' +
        ", ipv6LinkLocalAddress='" + ipv6LinkLocalAddress + '\'' +
        ", shareName='" + shareName + '\'' +
        ", password='<redacted>'" +
        ", username='" + username + '\'' +
        ", quota=" + quota +
        "} " + super.toString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public StorageType getStorageType() {
    return StorageType.NETWORK_SHARE;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // This order is the wire format: niceName, ipv4Address, ipv6LinkLocalAddress, shareName,
    // username, password, quota. createFromParcel reads the same sequence, so reordering one side
    // alone would put values into the wrong fields.
    dest.writeString(niceName);
    dest.writeString(ipv4Address);
    dest.writeString(ipv6LinkLocalAddress);
    dest.writeString(shareName);
    dest.writeString(username);
    dest.writeString(password);
    dest.writeInt(quota);
  }

  public static final Parcelable.Creator<InstallationNetworkShareStorageInfo> CREATOR =
      new Parcelable.Creator<InstallationNetworkShareStorageInfo>() {
        public InstallationNetworkShareStorageInfo createFromParcel(Parcel in) {
          String niceName = in.readString();
          String ipv4Address = in.readString();
          String ipv6LinkLocalAddress = in.readString();
          String shareName = in.readString();
          String username = in.readString();
          String password = in.readString();
          int quota = in.readInt();
          return new InstallationNetworkShareStorageInfo(niceName, ipv4Address, ipv6LinkLocalAddress, shareName,
              username, password, quota);
        }

        public InstallationNetworkShareStorageInfo[] newArray(int size) {
          return new InstallationNetworkShareStorageInfo[size];
        }
      };

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Using getClass rather than instanceof means only objects of this exact class can be equal.
    // super.equals then compares the disk ids.
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    InstallationNetworkShareStorageInfo that = (InstallationNetworkShareStorageInfo) o;

    if (quota != that.quota) return false;
    if (niceName != null ? !niceName.equals(that.niceName) : that.niceName != null) return false;
    if (ipv4Address != null ? !ipv4Address.equals(that.ipv4Address) : that.ipv4Address != null) return false;
    if (ipv6LinkLocalAddress != null ? !ipv6LinkLocalAddress.equals(that.ipv6LinkLocalAddress) : that
        .ipv6LinkLocalAddress != null) return false;
    if (shareName != null ? !shareName.equals(that.shareName) : that.shareName != null) return false;
    if (password != null ? !password.equals(that.password) : that.password != null) return false;
    return username != null ? username.equals(that.username) : that.username == null;
  }

  @Override
  public int hashCode() {
    // Starts from the base hash of the disk id and folds in every field compared by equals, so
    // equal objects get equal hashes. Null strings contribute 0.
    int result = super.hashCode();
    result = 31 * result + (niceName != null ? niceName.hashCode() : 0);
    result = 31 * result + (ipv4Address != null ? ipv4Address.hashCode() : 0);
    result = 31 * result + (ipv6LinkLocalAddress != null ? ipv6LinkLocalAddress.hashCode() : 0);
    result = 31 * result + (shareName != null ? shareName.hashCode() : 0);
    result = 31 * result + (password != null ? password.hashCode() : 0);
    result = 31 * result + (username != null ? username.hashCode() : 0);
    result = 31 * result + quota;
    return result;
  }
}
