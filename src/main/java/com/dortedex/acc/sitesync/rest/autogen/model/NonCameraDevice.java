/*
 * Gson model of one non-camera device in a site's detail response, holding name, kind, address and
 * two ports. Each field starts null and stays null when the JSON leaves its key out. Unlike
 * Certificate, it has only get and set pairs and no fluent setters. equals, hashCode and toString
 * each cover all six fields.
 */
package com.dortedex.acc.sitesync.rest.autogen.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * A device of the site that is no camera, such as a recorder or a gateway tunnelling to cameras.
 */
@ApiModel(description = "A device of the site that is no camera, such as a recorder or a gateway tunnelling to cameras.")
public class NonCameraDevice   {
  @SerializedName("serialNumber")       private String serialNumber = null;
  @SerializedName("name")       private String name = null;
  @SerializedName("type")       private String type = null;
  @SerializedName("productAddress")       private String productAddress = null;
  /**
   * Boxed so that a missing port stays null rather than 0. Unboxing it to int without a null check
   * throws NullPointerException.
   */
  @SerializedName("httpPort")       private Integer httpPort = null;
  /**
   * Kept apart from httpPort, so a device can have one port set and the other null.
   */
  @SerializedName("httpsPort")       private Integer httpsPort = null;

   /**
   * The serial number of the device.
   * @return serialNumber
  **/
   @ApiModelProperty(example = "ACCC8E0E0001", required = true, value = "The serial number of the device.")
  public String getSerialNumber() {
    return serialNumber;
  }

  public void setSerialNumber(String serialNumber) {
    this.serialNumber = serialNumber;
  }

   /**
   * The device's name.
   * @return name
  **/
   @ApiModelProperty(value = "The device's name.")
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

   /**
   * The kind of device, for example Recorder or Gateway.
   * @return type
  **/
   @ApiModelProperty(example = "Recorder", required = true, value = "The kind of device, for example Recorder or Gateway.")
  public String getType() {
    // Plain text rather than an enum, so any value, including kinds the app does not know, is kept
    // exactly as deserialized.
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

   /**
   * The address the device is reached at.
   * @return productAddress
  **/
   @ApiModelProperty(value = "The address the device is reached at.")
  public String getProductAddress() {
    return productAddress;
  }

  public void setProductAddress(String productAddress) {
    this.productAddress = productAddress;
  }

   /**
   * The device's HTTP port.
   * @return httpPort
  **/
   @ApiModelProperty(example = "80", value = "The device's HTTP port.")
  public Integer getHttpPort() {
    return httpPort;
  }

  public void setHttpPort(Integer httpPort) {
    this.httpPort = httpPort;
  }

   /**
   * The device's HTTPS port.
   * @return httpsPort
  **/
   @ApiModelProperty(example = "443", value = "The device's HTTPS port.")
  public Integer getHttpsPort() {
    return httpsPort;
  }

  public void setHttpsPort(Integer httpsPort) {
    this.httpsPort = httpsPort;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass instead of using instanceof makes subclasses unequal to plain instances.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NonCameraDevice other = (NonCameraDevice) o;
    // Every field is compared with Objects.equals. Two devices that differ only in a port are
    // unequal, and two whose names are both null can still be equal.
    return Objects.equals(this.serialNumber, other.serialNumber) &&
        Objects.equals(this.name, other.name) &&
        Objects.equals(this.type, other.type) &&
        Objects.equals(this.productAddress, other.productAddress) &&
        Objects.equals(this.httpPort, other.httpPort) &&
        Objects.equals(this.httpsPort, other.httpsPort);
  }

  @Override
  public int hashCode() {
    // Hashes the same six fields that equals compares, which keeps equal devices in the same hash
    // bucket.
    return Objects.hash(serialNumber, name, type, productAddress, httpPort, httpsPort);
  }

  @Override
  public String toString()  {
    // Prints every field, and an unset field appears as the word null.
    return "class NonCameraDevice {\n    serialNumber: " + serialNumber + "\n    name: " + name + "\n    type: " + type
        + "\n    productAddress: " + productAddress + "\n    httpPort: " + httpPort + "\n    httpsPort: " + httpsPort + "\n}";
  }
}
