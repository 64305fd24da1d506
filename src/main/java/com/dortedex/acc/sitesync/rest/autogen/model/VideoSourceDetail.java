/*
 * Holds one detailed video source as a Gson-mapped data object. It declares the seven fields of
 * VideoSource again, plus five addressing fields, and does not inherit them, so a
 * VideoSourceDetail is never a VideoSource instance. Callers fill it through chained fluent
 * methods or plain setters. equals, hashCode and toString all read the same twelve fields in the
 * same order, so a new field must be added to all three to keep them consistent.
 */
package com.dortedex.acc.sitesync.rest.autogen.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Represents a detailed video source including all relveant attributes from 
 * the related camera (joined from the "oneclick" table). The video source 
 * can be seen as a virtual camera that produces a video feed, where a 
 * physical Axis camera unit can have many cameras inside it. This class is an 
 * extension of the VideoSource class.
 */
@ApiModel(description = "Represents a detailed video source including all relveant attributes from the related camera (joined from the \"oneclick\" table). The video source can be seen as a virtual camera that produces a video feed, where a physical Axis camera unit can have many cameras inside it. This class is an extension of the VideoSource class.")
public class VideoSourceDetail   {
  @SerializedName("cameraSerialNumber")       private String cameraSerialNumber = null;
  @SerializedName("videoSourceIndex")       private Long videoSourceIndex = null;
  @SerializedName("name")       private String name = null;
  @SerializedName("videoSourceAddress")       private String videoSourceAddress = null;
  @SerializedName("httpPort")       private Integer httpPort = null;
  @SerializedName("httpsPort")       private Integer httpsPort = null;
  @SerializedName("deviceLinkList")       private List<DeviceLink> deviceLinkList = null;
  /**
   * These five fields are not in VideoSource. Their annotations carry no description, so the code
   * shows only their types and JSON keys.
   */
  @SerializedName("externalAddress")       private String externalAddress = null;
  @SerializedName("externalPort")       private Integer externalPort = null;
  @SerializedName("hostName")       private String hostName = null;
  @SerializedName("localAddress")       private String localAddress = null;
  @SerializedName("localPort")       private Integer localPort = null;

  /**
   * Each fluent method assigns its field and returns this, so calls chain. For example, new
   * VideoSourceDetail().cameraSerialNumber("ACCC8E232AB6").videoSourceIndex(0L) sets two fields on
   * one object.
   */
  public VideoSourceDetail cameraSerialNumber(String cameraSerialNumber) {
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
  public void setCameraSerialNumber(String cameraSerialNumber) {
    // The "never changed" rule in the Javadoc above is not checked in this class, so callers must
    // keep it themselves.
    this.cameraSerialNumber = cameraSerialNumber;
  }


  public VideoSourceDetail videoSourceIndex(Long videoSourceIndex) {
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
    // A boxed Long is used, so null means "not set", which is different from index 0.
    this.videoSourceIndex = videoSourceIndex;
  }


  public VideoSourceDetail name(String name) {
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


  public VideoSourceDetail videoSourceAddress(String videoSourceAddress) {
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


  /**
   * No range check is applied, so any Integer, including null, 0 or a negative value, is stored as
   * given.
   */
  public VideoSourceDetail httpPort(Integer httpPort) {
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


  public VideoSourceDetail httpsPort(Integer httpsPort) {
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
   * Stores the caller's list reference itself. Later changes made through that reference show here
   * and in equals and hashCode.
   */
  public VideoSourceDetail deviceLinkList(List<DeviceLink> deviceLinkList) {
    this.deviceLinkList = deviceLinkList;
    return this;
  }

  
  /**
   * Creates an ArrayList on the first add, so an object that never had a list ends up with a
   * one-element list. Duplicate and null items are kept. If a fixed-size or unmodifiable list was
   * set before, add throws UnsupportedOperationException.
   */
  public VideoSourceDetail addDeviceLinkListItem(DeviceLink deviceLinkListItem) {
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
    // Returns the stored list itself, not a copy. It is null until a list is set or an item is
    // added.
    return deviceLinkList;
  }
  public void setDeviceLinkList(List<DeviceLink> deviceLinkList) {
    this.deviceLinkList = deviceLinkList;
  }


  /**
   * Like the other fluent methods, this stores the value without any format check.
   */
  public VideoSourceDetail externalAddress(String externalAddress) {
    this.externalAddress = externalAddress;
    return this;
  }

   /**
   * @return externalAddress
  **/
   @ApiModelProperty(value = "TODO: devuser")
  public String getExternalAddress() {
    return externalAddress;
  }
  public void setExternalAddress(String externalAddress) {
    this.externalAddress = externalAddress;
  }


  /**
   * Port values are boxed Integers, so an unset port stays null rather than 0.
   */
  public VideoSourceDetail externalPort(Integer externalPort) {
    this.externalPort = externalPort;
    return this;
  }

   /**
   * @return externalPort
  **/
   @ApiModelProperty(value = "TODO: devuser")
  public Integer getExternalPort() {
    return externalPort;
  }
  public void setExternalPort(Integer externalPort) {
    this.externalPort = externalPort;
  }


  public VideoSourceDetail hostName(String hostName) {
    this.hostName = hostName;
    return this;
  }

   /**
   * @return hostName
  **/
   @ApiModelProperty(value = "TODO: devuser")
  public String getHostName() {
    return hostName;
  }
  public void setHostName(String hostName) {
    this.hostName = hostName;
  }


  public VideoSourceDetail localAddress(String localAddress) {
    this.localAddress = localAddress;
    return this;
  }

   /**
   * @return localAddress
  **/
   @ApiModelProperty(value = "TODO: devuser")
  public String getLocalAddress() {
    return localAddress;
  }
  public void setLocalAddress(String localAddress) {
    this.localAddress = localAddress;
  }


  public VideoSourceDetail localPort(Integer localPort) {
    this.localPort = localPort;
    return this;
  }

   /**
   * @return localPort
  **/
   @ApiModelProperty(value = "TODO: devuser")
  public Integer getLocalPort() {
    return localPort;
  }
  public void setLocalPort(Integer localPort) {
    this.localPort = localPort;
  }


  /**
   * Compares all twelve fields. Two objects are equal only when every pair matches.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // getClass rather than instanceof is used, so a subclass instance, or a VideoSource with
    // identical values, is never equal to this object.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    VideoSourceDetail videoSourceDetail = (VideoSourceDetail) o;
    // Objects.equals treats two nulls as equal. The link lists are compared item by item through
    // DeviceLink.equals, so list order matters.
    return Objects.equals(this.cameraSerialNumber, videoSourceDetail.cameraSerialNumber) &&
        Objects.equals(this.videoSourceIndex, videoSourceDetail.videoSourceIndex) &&
        Objects.equals(this.name, videoSourceDetail.name) &&
        Objects.equals(this.videoSourceAddress, videoSourceDetail.videoSourceAddress) &&
        Objects.equals(this.httpPort, videoSourceDetail.httpPort) &&
        Objects.equals(this.httpsPort, videoSourceDetail.httpsPort) &&
        Objects.equals(this.deviceLinkList, videoSourceDetail.deviceLinkList) &&
        Objects.equals(this.externalAddress, videoSourceDetail.externalAddress) &&
        Objects.equals(this.externalPort, videoSourceDetail.externalPort) &&
        Objects.equals(this.hostName, videoSourceDetail.hostName) &&
        Objects.equals(this.localAddress, videoSourceDetail.localAddress) &&
        Objects.equals(this.localPort, videoSourceDetail.localPort);
  }

  @Override
  public int hashCode() {
    // Hashes the same fields that equals compares, which keeps equal objects at equal hashes.
    // Because every field is mutable, an object's hash changes after any setter. Changing an
    // object while it is a HashMap key or HashSet member can make it unfindable.
    return Objects.hash(cameraSerialNumber, videoSourceIndex, name, videoSourceAddress, httpPort, httpsPort, deviceLinkList, externalAddress, externalPort, hostName, localAddress, localPort);
  }


  @Override
  public String toString()  {
    // Builds a multi-line dump: a header line, then one "name: value" line per field at four
    // spaces of indent, then a closing brace.
    StringBuilder sb = new StringBuilder();
    sb.append("class VideoSourceDetail {\n");
    
    sb.append("    cameraSerialNumber: ").append(toIndentedString(cameraSerialNumber)).append("\n");
    sb.append("    videoSourceIndex: ").append(toIndentedString(videoSourceIndex)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    videoSourceAddress: ").append(toIndentedString(videoSourceAddress)).append("\n");
    sb.append("    httpPort: ").append(toIndentedString(httpPort)).append("\n");
    sb.append("    httpsPort: ").append(toIndentedString(httpsPort)).append("\n");
    // The list prints through List.toString, which wraps each DeviceLink's own multi-line text in
    // brackets. toIndentedString then pushes the nested field lines further right, so they sit at
    // eight spaces.
    sb.append("    deviceLinkList: ").append(toIndentedString(deviceLinkList)).append("\n");
    sb.append("    externalAddress: ").append(toIndentedString(externalAddress)).append("\n");
    sb.append("    externalPort: ").append(toIndentedString(externalPort)).append("\n");
    sb.append("    hostName: ").append(toIndentedString(hostName)).append("\n");
    sb.append("    localAddress: ").append(toIndentedString(localAddress)).append("\n");
    sb.append("    localPort: ").append(toIndentedString(localPort)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // Returns the literal text "null" so that a missing field prints without calling toString on
    // null.
    if (o == null) {
      return "null";
    }
    // Adds four spaces after every newline, but not before the first line, because that line
    // follows the "name: " label. For example, "a\nb" becomes "a\n    b".
    return o.toString().replace("\n", "\n    ");
  }

}
