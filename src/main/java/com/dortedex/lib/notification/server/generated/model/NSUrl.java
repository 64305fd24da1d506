/*
 * Wraps the single string returned by AccWsNotificationClient.getNotificationServiceEndpoint,
 * which Gson reads from the JSON key "NSUrl"; unlike the other models, its property is not marked
 * required.
 */
package com.dortedex.lib.notification.server.generated.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * An object containing the NS Url.
 */
@ApiModel(description = "An object containing the NS Url.")
public class NSUrl {

  @SerializedName("NSUrl")
  private String nSUrl = null;

  /**
   * The NS Url.
   * @return nSUrl
  **/
  @ApiModelProperty(value = "The NS Url.")
  public String getNSUrl() {
    return nSUrl;
  }

  public void setNSUrl(String nSUrl) {
    this.nSUrl = nSUrl;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    // The local variable shares the field's name, so this.nSUrl is the receiver's field and
    // nSUrl.nSUrl is the other object's.
    NSUrl nSUrl = (NSUrl) o;
    return (this.nSUrl == null ? nSUrl.nSUrl == null : this.nSUrl.equals(nSUrl.nSUrl));
  }

  @Override
  public int hashCode() {
    int result = 0;
    // With one field, the hash is the string's own hash, or 0 when it is null.
    result = 31 * result + (nSUrl == null ? 0 : nSUrl.hashCode());
    return result;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class NSUrl {\n");
    
    sb.append("    nSUrl: ").append(toIndentedString(nSUrl)).append("\n");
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
