package com.dortedex.acc.sitesync.rest.autogen.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Represents a video source from a camera. The video source can be seen as a
 * virtual camera that produces a video feed, where a physical Axis camera
 * unit can have many cameras inside it. Thus it is common to have several
 * video sources for one camera.
 */
@ApiModel(description = "Represents a video source from a camera. The video source can be seen as a virtual camera that produces a video feed, where a physical Axis camera unit can have many cameras inside it. Thus it is common to have several video sources for one camera.")
public class VideoSource   {
  @SerializedName("cameraSerialNumber")       private String cameraSerialNumber = null;
  @SerializedName("videoSourceIndex")       private Long videoSourceIndex = null;
  @SerializedName("name")       private String name = null;
  @SerializedName("videoSourceAddress")       private String videoSourceAddress = null;
  @SerializedName("httpPort")       private Integer httpPort = null;
  @SerializedName("httpsPort")       private Integer httpsPort = null;
  /**
   * Stays null until a list is set or an item is added. An absent "deviceLinkList" key leaves it
   * null, not empty.
   */
  @SerializedName("deviceLinkList")       private List<DeviceLink> deviceLinkList = null;

  public VideoSource cameraSerialNumber(String cameraSerialNumber) {
    this.cameraSerialNumber = cameraSerialNumber;
    return this;
  }

   /**
   * The serial number of the camera that provides this video source. This value may never be changed.
   * @return cameraSerialNumber
  **/
   @ApiModelProperty(example = "ACCC8E232AB6", required = true, value = "The serial number of the camera that provides this video source. This value may never be changed.")
  public String getCameraSerialNumber() {
    return cameraSerialNumber;
  }
  /**
   * The annotation says this value may never be changed, but no setter here enforces that.
   */
  public void setCameraSerialNumber(String cameraSerialNumber) {
    this.cameraSerialNumber = cameraSerialNumber;
  }


  public VideoSource videoSourceIndex(Long videoSourceIndex) {
    this.videoSourceIndex = videoSourceIndex;
    return this;
  }

   /**
   * The index of this particular video source for the camera. Used to handle cameras that provide several different video sources. This value may never be changed.
   * @return videoSourceIndex
  **/
   @ApiModelProperty(example = "0", required = true, value = "The index of this particular video source for the camera. Used to handle cameras that provide several different video sources. This value may never be changed.")
  public Long getVideoSourceIndex() {
    return videoSourceIndex;
  }
  public void setVideoSourceIndex(Long videoSourceIndex) {
    this.videoSourceIndex = videoSourceIndex;
  }


  public VideoSource name(String name) {
    this.name = name;
    return this;
  }

   /**
   * The name of this video source.
   * @return name
  **/
   @ApiModelProperty(example = "IR link for corridor", required = true, value = "The name of this video source.")
  public String getName() {
    return name;
  }
  public void setName(String name) {
    this.name = name;
  }


  public VideoSource videoSourceAddress(String videoSourceAddress) {
    this.videoSourceAddress = videoSourceAddress;
    return this;
  }

   /**
   * The address used for this video source.
   * @return videoSourceAddress
  **/
   @ApiModelProperty(example = "192.168.0.100", required = true, value = "The address used for this video source.")
  public String getVideoSourceAddress() {
    return videoSourceAddress;
  }
  public void setVideoSourceAddress(String videoSourceAddress) {
    this.videoSourceAddress = videoSourceAddress;
  }


  public VideoSource httpPort(Integer httpPort) {
    this.httpPort = httpPort;
    return this;
  }

   /**
   * The HTTP port used for this video source.
   * @return httpPort
  **/
   @ApiModelProperty(example = "80", value = "The HTTP port used for this video source.")
  public Integer getHttpPort() {
    return httpPort;
  }
  public void setHttpPort(Integer httpPort) {
    this.httpPort = httpPort;
  }


  public VideoSource httpsPort(Integer httpsPort) {
    this.httpsPort = httpsPort;
    return this;
  }

   /**
   * The HTTPS port used for this video source.
   * @return httpsPort
  **/
   @ApiModelProperty(example = "443", value = "The HTTPS port used for this video source.")
  public Integer getHttpsPort() {
    return httpsPort;
  }
  public void setHttpsPort(Integer httpsPort) {
    this.httpsPort = httpsPort;
  }


  /**
   * Stores the caller's list reference as is. Later changes to that list are visible here,
   * including in equals and hashCode.
   */
  public VideoSource deviceLinkList(List<DeviceLink> deviceLinkList) {
    this.deviceLinkList = deviceLinkList;
    return this;
  }

  
  /**
   * Creates the list on first add, so a fresh object accepts items without a prior setter call.
   * Duplicates are kept. A list passed in through deviceLinkList or the setter must be modifiable,
   * or add throws.
   */
  public VideoSource addDeviceLinkListItem(DeviceLink deviceLinkListItem) {
    if (this.deviceLinkList == null) {
      this.deviceLinkList = new ArrayList<DeviceLink>();
    }
    this.deviceLinkList.add(deviceLinkListItem);
    return this;
  }

   /**
   * Get deviceLinkList
   * @return deviceLinkList
  **/
   @ApiModelProperty(value = "")
  public List<DeviceLink> getDeviceLinkList() {
    // Returns the held list, not a copy, so changes made through it alter this object.
    return deviceLinkList;
  }
  public void setDeviceLinkList(List<DeviceLink> deviceLinkList) {
    this.deviceLinkList = deviceLinkList;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Compares exact classes, so a VideoSourceDetail is never equal to a VideoSource, even with
    // identical shared fields.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    VideoSource videoSource = (VideoSource) o;
    // The list comparison depends on order and uses DeviceLink.equals for each element. A null
    // list and an empty list are not equal.
    return Objects.equals(this.cameraSerialNumber, videoSource.cameraSerialNumber) &&
        Objects.equals(this.videoSourceIndex, videoSource.videoSourceIndex) &&
        Objects.equals(this.name, videoSource.name) &&
        Objects.equals(this.videoSourceAddress, videoSource.videoSourceAddress) &&
        Objects.equals(this.httpPort, videoSource.httpPort) &&
        Objects.equals(this.httpsPort, videoSource.httpsPort) &&
        Objects.equals(this.deviceLinkList, videoSource.deviceLinkList);
  }

  @Override
  public int hashCode() {
    // Hashes the same seven fields as equals. Mutating a field or the list after storing this
    // object in a hash-based collection makes it unfindable there.
    return Objects.hash(cameraSerialNumber, videoSourceIndex, name, videoSourceAddress, httpPort, httpsPort, deviceLinkList);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class VideoSource {\n");
    
    sb.append("    cameraSerialNumber: ").append(toIndentedString(cameraSerialNumber)).append("\n");
    sb.append("    videoSourceIndex: ").append(toIndentedString(videoSourceIndex)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    videoSourceAddress: ").append(toIndentedString(videoSourceAddress)).append("\n");
    sb.append("    httpPort: ").append(toIndentedString(httpPort)).append("\n");
    sb.append("    httpsPort: ").append(toIndentedString(httpsPort)).append("\n");
    // The list's toString wraps the links in brackets. toIndentedString then indents each line
    // after the first by four more spaces. A link's "    type: Tunnel" line therefore prints as "
    // type: Tunnel".
    sb.append("    deviceLinkList: ").append(toIndentedString(deviceLinkList)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
