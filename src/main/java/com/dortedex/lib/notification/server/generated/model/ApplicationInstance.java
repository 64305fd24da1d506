/*
 * Holds the body of the application-instance registration request. Gson maps the two fields to the
 * JSON keys "ConsumerToken" and "ApplicationType", and AccWsNotificationClient fills them through
 * the setters. equals, hashCode and toString use both fields with null-safe checks, so two
 * instances with the same values compare equal and hash alike.
 */
package com.dortedex.lib.notification.server.generated.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * A specific application installation.
 */
@ApiModel(description = "A specific application installation.")
public class ApplicationInstance {

  /**
   * The SerializedName value, not the Java field name, is the JSON key, so renaming the field
   * leaves the wire format unchanged.
   */
  @SerializedName("ConsumerToken")
  private String consumerToken = null;

  @SerializedName("ApplicationType")
  private String applicationType = null;

  /**
   * The unique identifier for an application instance, from google/apple
   * @return consumerToken
  **/
  @ApiModelProperty(required = true, value = "The unique identifier for an application instance, from google/apple")
  public String getConsumerToken() {
    return consumerToken;
  }

  public void setConsumerToken(String consumerToken) {
    this.consumerToken = consumerToken;
  }

  /**
   * The type of application, the platform and the environment - in the format APPTYPE_PLATFORM_ENV
   * @return applicationType
  **/
  @ApiModelProperty(required = true, value = "The type of application, the platform and the environment - in the format APPTYPE_PLATFORM_ENV")
  public String getApplicationType() {
    return applicationType;
  }

  public void setApplicationType(String applicationType) {
    this.applicationType = applicationType;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass rather than using instanceof means a subclass instance never equals an
    // ApplicationInstance.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ApplicationInstance applicationInstance = (ApplicationInstance) o;
    return (this.consumerToken == null ? applicationInstance.consumerToken == null : this.consumerToken.equals(applicationInstance.consumerToken)) &&
        (this.applicationType == null ? applicationInstance.applicationType == null : this.applicationType.equals(applicationInstance.applicationType));
  }

  @Override
  public int hashCode() {
    int result = 0;
    // Null fields count as 0: consumerToken "a" (hash 97) with a null applicationType gives 31*97
    // = 3007.
    result = 31 * result + (consumerToken == null ? 0 : consumerToken.hashCode());
    result = 31 * result + (applicationType == null ? 0 : applicationType.hashCode());
    return result;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class ApplicationInstance {\n");
    
    sb.append("    consumerToken: ").append(toIndentedString(consumerToken)).append("\n");
    sb.append("    applicationType: ").append(toIndentedString(applicationType)).append("\n");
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
    // Indents the continuation lines of a multi-line value so they line up under the field name in
    // toString output; null prints as "null".
    return o.toString().replace("\n", "\n    ");
  }

}
