/*
 * Pairs a device's serial (SenderId) with one event type, the body of a subscription request, and
 * gives it value semantics over both fields so equal pairs compare and hash alike. Gson maps the
 * fields to the JSON keys "SenderId" and "EventType".
 */
package com.dortedex.lib.notification.server.generated.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * A subscription of the signed-in user to a device's events of one type.
 */
@ApiModel(description = "A subscription of the signed-in user to a device's events of one type.")
public class Subscription {

  @SerializedName("SenderId")
  private String senderId = null;

  @SerializedName("EventType")
  private String eventType = null;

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
   * The event type to be notified of.
   * @return eventType
  **/
  @ApiModelProperty(required = true, value = "The event type to be notified of.")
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
    Subscription subscription = (Subscription) o;
    // Each field is compared null-safely, and both must match; senderId "A" with eventType null
    // equals only another "A" with a null eventType.
    return (this.senderId == null ? subscription.senderId == null : this.senderId.equals(subscription.senderId)) &&
        (this.eventType == null ? subscription.eventType == null : this.eventType.equals(subscription.eventType));
  }

  @Override
  public int hashCode() {
    int result = 0;
    // Folds the fields in declaration order, each null counting as 0: senderId null and eventType
    // "x" give 31*0+0 = 0, then 31*0+120 = 120.
    result = 31 * result + (senderId == null ? 0 : senderId.hashCode());
    result = 31 * result + (eventType == null ? 0 : eventType.hashCode());
    return result;
  }

  @Override
  public String toString()  {
    // Puts each field on its own indented line; null fields print as "null".
    return "class Subscription {\n    senderId: " + senderId + "\n    eventType: " + eventType + "\n}";
  }
}
