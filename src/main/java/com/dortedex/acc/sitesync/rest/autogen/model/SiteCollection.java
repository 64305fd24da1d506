/*
 * Gson model of the getSites response, a list of Site. The list stays null until it is set or
 * addSiteListItem is first called.
 */
package com.dortedex.acc.sitesync.rest.autogen.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The sites of the user.
 */
@ApiModel(description = "The sites of the user.")
public class SiteCollection   {
  /**
   * Null, not empty, when the JSON has no siteList key, so callers of getSiteList must handle
   * null.
   */
  @SerializedName("siteList")       private List<Site> siteList = null;

  public SiteCollection siteList(List<Site> siteList) {
    this.siteList = siteList;
    return this;
  }

  public SiteCollection addSiteListItem(Site siteListItem) {
    // Creates an ArrayList on first use so adding works on a fresh object. A list given to
    // siteList or setSiteList is kept as it is and added to directly, so an unmodifiable list
    // there throws UnsupportedOperationException.
    if (this.siteList == null) {
      this.siteList = new ArrayList<Site>();
    }
    this.siteList.add(siteListItem);
    return this;
  }

   /**
   * The sites.
   * @return siteList
  **/
   @ApiModelProperty(required = true, value = "The sites.")
  public List<Site> getSiteList() {
    return siteList;
  }

  public void setSiteList(List<Site> siteList) {
    this.siteList = siteList;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SiteCollection siteCollection = (SiteCollection) o;
    // List.equals depends on order, so the same sites in a different order make two collections
    // unequal.
    return Objects.equals(this.siteList, siteCollection.siteList);
  }

  @Override
  public int hashCode() {
    return Objects.hash(siteList);
  }

  @Override
  public String toString()  {
    return "class SiteCollection {\n    siteList: " + siteList + "\n}";
  }
}
