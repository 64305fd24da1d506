package com.dortedex.acc.sitesync.rest.autogen.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Represents a connection between a video source and a non-camera device.
 * The non-camera device can then be used for accessing for example a video
 * feed from the video source.
 * An example of a non-camera device is the ACR (Axis Camera Recorder) used
 * for the Sultan cameras. In previous versions the feed has always been
 * accessed directly from the camera, but the Sultan cameras have limited
 * resources and cannot send a feed to both the ACR and another viewer. Thus
 * the feed always have to be accessed from the ACR for those cameras.
 */
@ApiModel(description = "Represents a connection between a video source and a non-camera device. The non-camera device can then be used for accessing for example a video feed from the video source. An example of a non-camera device is the ACR (Axis Camera Recorder) used for the Sultan cameras. In previous versions the feed has always been accessed directly from the camera, but the Sultan cameras have limited resources and cannot send a feed to both the ACR and another viewer. Thus the feed always have to be accessed from the ACR for those cameras.")
public class DeviceLink   {
  @SerializedName("videoSourceSerialNumber")       private String videoSourceSerialNumber = null;
  @SerializedName("videoSourceIndex")       private Long videoSourceIndex = null;
  @SerializedName("nonCameraDeviceSerialNumber")       private String nonCameraDeviceSerialNumber = null;
  @SerializedName("type")       private String type = null;
  @SerializedName("info")       private String info = null;

  /**
   * Fluent setter that assigns and returns this so calls chain. For example, new
   * DeviceLink().type("Tunnel").videoSourceIndex(0L).
   */
  public DeviceLink videoSourceSerialNumber(String videoSourceSerialNumber) {
    this.videoSourceSerialNumber = videoSourceSerialNumber;
    return this;
  }

   /**
   * The serial number of the video source that is used for this DeviceLink. This value may never be changed.
   * @return videoSourceSerialNumber
  **/
   @ApiModelProperty(example = "00408C62FF10", required = true, value = "The serial number of the video source that is used for this DeviceLink. This value may never be changed.")
  public String getVideoSourceSerialNumber() {
    return videoSourceSerialNumber;
  }
  /**
   * The annotation says this value may never be changed, but neither this setter nor the fluent
   * one enforces that.
   */
  public void setVideoSourceSerialNumber(String videoSourceSerialNumber) {
    this.videoSourceSerialNumber = videoSourceSerialNumber;
  }


  public DeviceLink videoSourceIndex(Long videoSourceIndex) {
    this.videoSourceIndex = videoSourceIndex;
    return this;
  }

   /**
   * The index of the particular video source for this device link. Used to handle cameras that provide several different video sources (i.e. IR). This value may never be changed.
   * @return videoSourceIndex
  **/
   @ApiModelProperty(example = "0", value = "The index of the particular video source for this device link. Used to handle cameras that provide several different video sources (i.e. IR). This value may never be changed.")
  public Long getVideoSourceIndex() {
    return videoSourceIndex;
  }
  public void setVideoSourceIndex(Long videoSourceIndex) {
    this.videoSourceIndex = videoSourceIndex;
  }


  public DeviceLink nonCameraDeviceSerialNumber(String nonCameraDeviceSerialNumber) {
    this.nonCameraDeviceSerialNumber = nonCameraDeviceSerialNumber;
    return this;
  }

   /**
   * The serial number of the non-camera device that is used for this DeviceLink. This value may never be changed.
   * @return nonCameraDeviceSerialNumber
  **/
   @ApiModelProperty(example = "00408C62FF10", required = true, value = "The serial number of the non-camera device that is used for this DeviceLink. This value may never be changed.")
  public String getNonCameraDeviceSerialNumber() {
    return nonCameraDeviceSerialNumber;
  }
  public void setNonCameraDeviceSerialNumber(String nonCameraDeviceSerialNumber) {
    this.nonCameraDeviceSerialNumber = nonCameraDeviceSerialNumber;
  }


  public DeviceLink type(String type) {
    this.type = type;
    return this;
  }

   /**
   * The type of the device link itself.
   * @return type
  **/
   @ApiModelProperty(example = "Tunnel", required = true, value = "The type of the device link itself.")
  public String getType() {
    return type;
  }
  public void setType(String type) {
    this.type = type;
  }


  /**
   * Kept as an opaque string. Nothing in this class parses or checks the JSON it typically holds.
   */
  public DeviceLink info(String info) {
    this.info = info;
    return this;
  }

   /**
   * The info for the device link itself. This is typically a JSON string.
   * @return info
  **/
   @ApiModelProperty(example = "{\"HttpPort\":8080,\"HttpsPort\":8443,\"PublicKey\":\"a_public_key\"}", value = "The info for the device link itself. This is typically a JSON string.")
  public String getInfo() {
    return info;
  }
  public void setInfo(String info) {
    this.info = info;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Compares exact classes rather than using instanceof, so a subclass instance is never equal
    // to a plain DeviceLink.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DeviceLink deviceLink = (DeviceLink) o;
    // Compares all five fields null-safely. Two links whose fields are all null are equal.
    return Objects.equals(this.videoSourceSerialNumber, deviceLink.videoSourceSerialNumber) &&
        Objects.equals(this.videoSourceIndex, deviceLink.videoSourceIndex) &&
        Objects.equals(this.nonCameraDeviceSerialNumber, deviceLink.nonCameraDeviceSerialNumber) &&
        Objects.equals(this.type, deviceLink.type) &&
        Objects.equals(this.info, deviceLink.info);
  }

  @Override
  public int hashCode() {
    // Hashes the same five fields as equals, so equal links hash alike. All fields are mutable.
    // Changing one after using the link as a HashMap key or HashSet member makes it unfindable
    // there.
    return Objects.hash(videoSourceSerialNumber, videoSourceIndex, nonCameraDeviceSerialNumber, type, info);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class DeviceLink {\n");
    
    sb.append("    videoSourceSerialNumber: ").append(toIndentedString(videoSourceSerialNumber)).append("\n");
    sb.append("    videoSourceIndex: ").append(toIndentedString(videoSourceIndex)).append("\n");
    sb.append("    nonCameraDeviceSerialNumber: ").append(toIndentedString(nonCameraDeviceSerialNumber)).append("\n");
    sb.append("    type: ").append(toIndentedString(type)).append("\n");
    sb.append("    info: ").append(toIndentedString(info)).append("\n");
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
    // Indents every line after the first by four spaces. For example, "a\nb" becomes "a\n    b".
    return o.toString().replace("\n", "\n    ");
  }

}
