package com.dortedex.lib.notification.server.generated.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * An object containing the urls for the ACCWS server and the OAUTH server.
 */
@ApiModel(description = "An object containing the urls for the ACCWS server and the OAUTH server.")
public class SiteResources {

  /**
   * Both keys are marked required, but nothing here enforces that, so deserialized values can
   * still be null.
   */
  @SerializedName("Accws")
  private String accws = null;

  @SerializedName("Oauth")
  private String oauth = null;

  /**
   * The url for the ACCWS server.
   * @return accws
  **/
  @ApiModelProperty(required = true, value = "The url for the ACCWS server.")
  public String getAccws() {
    return accws;
  }

  public void setAccws(String accws) {
    this.accws = accws;
  }

  /**
   * The url for the OAUTH server.
   * @return oauth
  **/
  @ApiModelProperty(required = true, value = "The url for the OAUTH server.")
  public String getOauth() {
    return oauth;
  }

  public void setOauth(String oauth) {
    this.oauth = oauth;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SiteResources siteResources = (SiteResources) o;
    // The comparison is null-safe and uses both URLs. hashCode covers the same fields, keeping the
    // two consistent.
    return (this.accws == null ? siteResources.accws == null : this.accws.equals(siteResources.accws)) &&
        (this.oauth == null ? siteResources.oauth == null : this.oauth.equals(siteResources.oauth));
  }

  @Override
  public int hashCode() {
    int result = 0;
    // For example, accws "a" with a null oauth gives 97, then 31*97 + 0 = 3007.
    result = 31 * result + (accws == null ? 0 : accws.hashCode());
    result = 31 * result + (oauth == null ? 0 : oauth.hashCode());
    return result;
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
