package com.dortedex.lib.notification.server.generated.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * A subscription of the application instance to one event type of one device.
 */
@ApiModel(description = "A subscription of the application instance to one event type of one device.")
public class Subscription {

  @SerializedName("SenderId")
  private String senderId = null;

  @SerializedName("EventType")
  private String eventType = null;

  /**
   * The id of the device sending the events.
   * @return senderId
  **/
  @ApiModelProperty(required = true, value = "The id of the device sending the events.")
  public String getSenderId() {
    return senderId;
  }

  public void setSenderId(String senderId) {
    this.senderId = senderId;
  }

  /**
   * The event type subscribed to.
   * @return eventType
  **/
  @ApiModelProperty(required = true, value = "The event type subscribed to.")
  public String getEventType() {
    return eventType;
  }

  public void setEventType(String eventType) {
    this.eventType = eventType;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Subscription other = (Subscription) o;
    return (this.senderId == null ? other.senderId == null : this.senderId.equals(other.senderId)) &&
        (this.eventType == null ? other.eventType == null : this.eventType.equals(other.eventType));
  }

  @Override
  public int hashCode() {
    int result = 0;
    result = 31 * result + (senderId == null ? 0 : senderId.hashCode());
    result = 31 * result + (eventType == null ? 0 : eventType.hashCode());
    return result;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class Subscription {\n");
    
    sb.append("    senderId: ").append(toIndentedString(senderId)).append("\n");
    sb.append("    eventType: ").append(toIndentedString(eventType)).append("\n");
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
