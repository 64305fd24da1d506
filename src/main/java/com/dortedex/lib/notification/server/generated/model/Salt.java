/*
 * Holds a single salt string under the JSON key "Salt", with equality, hashing and a readable form
 * all built on that one field.
 */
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
   * The salt the server hashes device keys with.
   * @return salt
  **/
  @ApiModelProperty(value = "The salt the server hashes device keys with.")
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
    Salt salt = (Salt) o;
    // Null-safe comparison: two Salts both holding null are equal, and a null salt never equals a
    // non-null one.
    return (this.salt == null ? salt.salt == null : this.salt.equals(salt.salt));
  }

  @Override
  public int hashCode() {
    int result = 0;
    // Starting from 0, a null salt hashes to 0, and any other salt to its string hash, in line
    // with equals.
    result = 31 * result + (salt == null ? 0 : salt.hashCode());
    return result;
  }

  @Override
  public String toString()  {
    return "class Salt {\n    salt: " + salt + "\n}";
  }
}
