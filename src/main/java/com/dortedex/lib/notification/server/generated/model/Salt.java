package com.dortedex.lib.notification.server.generated.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * An object containing the salt.
 */
@ApiModel(description = "An object containing the salt.")
public class Salt {

  @SerializedName("Salt")
  private String salt = null;

  /**
   * The salt.
   * @return salt
  **/
  @ApiModelProperty(required = true, value = "The salt.")
  public String getSalt() {
    return salt;
  }

  public void setSalt(String salt) {
    this.salt = salt;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Salt other = (Salt) o;
    return (this.salt == null ? other.salt == null : this.salt.equals(other.salt));
  }

  @Override
  public int hashCode() {
    int result = 0;
    result = 31 * result + (salt == null ? 0 : salt.hashCode());
    return result;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class Salt {\n");
    
    sb.append("    salt: ").append(toIndentedString(salt)).append("\n");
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
