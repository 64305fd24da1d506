/*
 * Gson model of one entry in SiteCollection, holding a site's id, name and version without its
 * devices. SiteDetailResponse carries the devices. equals and hashCode cover all three fields.
 */
package com.dortedex.acc.sitesync.rest.autogen.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * A site as the site repository lists it.
 */
@ApiModel(description = "A site as the site repository lists it.")
public class Site   {
  /**
   * Boxed Long, matching the Long siteId path parameter of getSiteDetails, so it can be passed
   * there directly. It is null if the JSON has no id.
   */
  @SerializedName("id")       private Long id = null;
  @SerializedName("name")       private String name = null;
  /**
   * Part of equals, so the same site at two versions compares unequal.
   */
  @SerializedName("version")       private Integer version = null;

   /**
   * The site's id in the repository.
   * @return id
  **/
   @ApiModelProperty(example = "1234", required = true, value = "The site's id in the repository.")
  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

   /**
   * The site's name.
   * @return name
  **/
   @ApiModelProperty(example = "Home", required = true, value = "The site's name.")
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

   /**
   * Raised by the repository on every change of the site.
   * @return version
  **/
   @ApiModelProperty(example = "3", required = true, value = "Raised by the repository on every change of the site.")
  public Integer getVersion() {
    return version;
  }

  public void setVersion(Integer version) {
    this.version = version;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Site site = (Site) o;
    // All three fields must match. A renamed site with the same id is a different value.
    return Objects.equals(this.id, site.id) &&
        Objects.equals(this.name, site.name) &&
        Objects.equals(this.version, site.version);
  }

  @Override
  public int hashCode() {
    // Site is mutable. Changing a field after the object is put in a HashSet or used as a HashMap
    // key changes this hash, and the lookup then misses it.
    return Objects.hash(id, name, version);
  }

  @Override
  public String toString()  {
    return "class Site {\n    id: " + id + "\n    name: " + name + "\n    version: " + version + "\n}";
  }
}
