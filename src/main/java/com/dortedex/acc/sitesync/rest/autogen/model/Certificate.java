/*
 * Gson model of one device certificate in a site's detail response, with fields filled from the
 * JSON keys named in SerializedName. The fluent setters return this so calls can be chained.
 * equals and hashCode use both fields through Objects.equals, so null fields compare equal.
 */
package com.dortedex.acc.sitesync.rest.autogen.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * The public key certificate that a device of the site presents over HTTPS.
 */
@ApiModel(description = "The public key certificate that a device of the site presents over HTTPS.")
public class Certificate   {
  @SerializedName("serialNumber")       private String serialNumber = null;
  @SerializedName("publicKey")       private String publicKey = null;

  /**
   * Fluent form of setSerialNumber, as in new Certificate().serialNumber(s).publicKey(k).
   */
  public Certificate serialNumber(String serialNumber) {
    this.serialNumber = serialNumber;
    return this;
  }

   /**
   * The serial number of the device.
   * @return serialNumber
  **/
   @ApiModelProperty(example = "00408C62FF10", required = true, value = "The serial number of the device.")
  public String getSerialNumber() {
    return serialNumber;
  }

  public void setSerialNumber(String serialNumber) {
    this.serialNumber = serialNumber;
  }

  public Certificate publicKey(String publicKey) {
    this.publicKey = publicKey;
    return this;
  }

   /**
   * The fingerprint of the device's HTTPS certificate, in the form CertificateValidator gives.
   * @return publicKey
  **/
   @ApiModelProperty(required = true, value = "The fingerprint of the device's HTTPS certificate, in the form CertificateValidator gives.")
  public String getPublicKey() {
    return publicKey;
  }

  public void setPublicKey(String publicKey) {
    this.publicKey = publicKey;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass instead of using instanceof means an instance of a subclass never equals
    // a plain Certificate.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Certificate certificate = (Certificate) o;
    // A certificate with the same serial number but a different fingerprint is unequal, so a
    // changed certificate shows up as a different element in a list compare.
    return Objects.equals(this.serialNumber, certificate.serialNumber) &&
        Objects.equals(this.publicKey, certificate.publicKey);
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, so equal certificates hash alike even when
    // both fields are null.
    return Objects.hash(serialNumber, publicKey);
  }

  @Override
  public String toString()  {
    return "class Certificate {\n    serialNumber: " + serialNumber + "\n    publicKey: " + publicKey + "\n}";
  }
}
