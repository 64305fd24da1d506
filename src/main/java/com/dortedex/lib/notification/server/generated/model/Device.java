/*
 * Carries the device registration request body as four strings that Gson writes under the keys
 * SenderId, Secret, EventType and DeviceSignature. AccWsNotificationClient.registerDevice sets the
 * first three from its arguments and the fourth from AccWsDeviceSignatureGenerator. Because the
 * generator signs exactly those three values, changing any of them after signing leaves the
 * signature stale. equals, hashCode and toString use all four fields with null-safe handling.
 */
package com.dortedex.lib.notification.server.generated.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * A device that will be sending event data.
 */
@ApiModel(description = "A device that will be sending event data.")
public class Device {

  @SerializedName("SenderId")
  private String senderId = null;

  @SerializedName("Secret")
  private String secret = null;

  @SerializedName("EventType")
  private String eventType = null;

  /**
   * Meant to hold the Base64 text returned by AccWsDeviceSignatureGenerator.generate; the setter
   * stores whatever it is given, including null.
   */
  @SerializedName("DeviceSignature")
  private String deviceSignature = null;

  /**
   * The unique identifier for a device. (Serial)
   * @return senderId
  **/
  @ApiModelProperty(required = true, value = "The unique identifier for a device. (Serial)")
  public String getSenderId() {
    return senderId;
  }

  public void setSenderId(String senderId) {
    this.senderId = senderId;
  }

  /**
   * The public key for a device, from a key (re-)generated during one-time-setup. (Fingerprint)
   * @return secret
  **/
  @ApiModelProperty(required = true, value = "The public key for a device, from a key (re-)generated during one-time-setup. (Fingerprint)")
  public String getSecret() {
    return secret;
  }

  public void setSecret(String secret) {
    this.secret = secret;
  }

  /**
   * An event type for which the device can send out notifications.
   * @return eventType
  **/
  @ApiModelProperty(required = true, value = "An event type for which the device can send out notifications.")
  public String getEventType() {
    return eventType;
  }

  public void setEventType(String eventType) {
    this.eventType = eventType;
  }

  /**
   * Base64(RSA-SHA1(key=bin(SaltedNSKEY), data='SenderId=<serial>&Secret=<secret>&EventType=<event>')) Where SaltedNSKEY=RSA-SHA1(key=bin(NSKEY), data=SALT)
   * @return deviceSignature
  **/
  @ApiModelProperty(required = true, value = "Base64(RSA-SHA1(key=bin(SaltedNSKEY), data='SenderId=<serial>&Secret=<secret>&EventType=<event>')) Where SaltedNSKEY=RSA-SHA1(key=bin(NSKEY), data=SALT)")
  public String getDeviceSignature() {
    return deviceSignature;
  }

  public void setDeviceSignature(String deviceSignature) {
    this.deviceSignature = deviceSignature;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // An exact class match means a subclass of Device never equals a Device.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Device device = (Device) o;
    // Each field is compared with equals when non-null, and two nulls count as equal.
    return (this.senderId == null ? device.senderId == null : this.senderId.equals(device.senderId)) &&
        (this.secret == null ? device.secret == null : this.secret.equals(device.secret)) &&
        (this.eventType == null ? device.eventType == null : this.eventType.equals(device.eventType)) &&
        (this.deviceSignature == null ? device.deviceSignature == null : this.deviceSignature.equals(device.deviceSignature));
  }

  @Override
  public int hashCode() {
    int result = 0;
    // Fields fold in declaration order with multiplier 31, and nulls count as 0. With only
    // senderId "a" set, the result steps through 97, 3007, 93217 and ends at 2889727.
    result = 31 * result + (senderId == null ? 0 : senderId.hashCode());
    result = 31 * result + (secret == null ? 0 : secret.hashCode());
    result = 31 * result + (eventType == null ? 0 : eventType.hashCode());
    result = 31 * result + (deviceSignature == null ? 0 : deviceSignature.hashCode());
    return result;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class Device {\n");
    
    sb.append("    senderId: ").append(toIndentedString(senderId)).append("\n");
    // Every field, secret and deviceSignature included, is printed as it is stored.
    sb.append("    secret: ").append(toIndentedString(secret)).append("\n");
    sb.append("    eventType: ").append(toIndentedString(eventType)).append("\n");
    sb.append("    deviceSignature: ").append(toIndentedString(deviceSignature)).append("\n");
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
