/*
 * Gson model of the getSiteDetails response: id, name and version as in Site, plus lists of video
 * sources, certificates and non-camera devices. Each list is null when its key is missing from the
 * JSON. There are no add methods or fluent setters, so a list is only ever replaced as a whole.
 * equals, hashCode and toString cover all six fields, and the list comparisons depend on element
 * order and on each element class's own equals.
 */
package com.dortedex.acc.sitesync.rest.autogen.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.Objects;

/**
 * One site in full: its video sources (with their device links), the certificates of its devices
 * and its non-camera devices.
 */
@ApiModel(description = "One site in full: its video sources (with their device links), the certificates of its devices and its non-camera devices.")
public class SiteDetailResponse   {
  /**
   * Uses the same key and type as Site.id, so a listed site can be matched to its detail by id.
   */
  @SerializedName("id")       private Long id = null;
  @SerializedName("name")       private String name = null;
  /**
   * Uses the same key and type as Site.version, so the two values can be compared directly. equals
   * here includes it as well.
   */
  @SerializedName("version")       private Integer version = null;
  /**
   * Null when the key is absent, which is not the same as an empty list. Check for null before
   * iterating.
   */
  @SerializedName("videoSourceList")       private List<VideoSourceDetail> videoSourceList = null;
  /**
   * Each Certificate names its device by serial number, so this list is searched by
   * getSerialNumber.
   */
  @SerializedName("certificateList")       private List<Certificate> certificateList = null;
  @SerializedName("nonCameraDeviceList")       private List<NonCameraDevice> nonCameraDeviceList = null;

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
   * The site's version.
   * @return version
  **/
   @ApiModelProperty(example = "3", required = true, value = "The site's version.")
  public Integer getVersion() {
    return version;
  }

  public void setVersion(Integer version) {
    this.version = version;
  }

   /**
   * The video sources of the site.
   * @return videoSourceList
  **/
   @ApiModelProperty(required = true, value = "The video sources of the site.")
  public List<VideoSourceDetail> getVideoSourceList() {
    return videoSourceList;
  }

  /**
   * Keeps the given list itself. Later changes to that list show through this object and alter its
   * equals and hashCode.
   */
  public void setVideoSourceList(List<VideoSourceDetail> videoSourceList) {
    this.videoSourceList = videoSourceList;
  }

   /**
   * The HTTPS certificates of the site's devices.
   * @return certificateList
  **/
   @ApiModelProperty(required = true, value = "The HTTPS certificates of the site's devices.")
  public List<Certificate> getCertificateList() {
    return certificateList;
  }

  public void setCertificateList(List<Certificate> certificateList) {
    this.certificateList = certificateList;
  }

   /**
   * The devices of the site that are no cameras.
   * @return nonCameraDeviceList
  **/
   @ApiModelProperty(required = true, value = "The devices of the site that are no cameras.")
  public List<NonCameraDevice> getNonCameraDeviceList() {
    return nonCameraDeviceList;
  }

  public void setNonCameraDeviceList(List<NonCameraDevice> nonCameraDeviceList) {
    this.nonCameraDeviceList = nonCameraDeviceList;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SiteDetailResponse other = (SiteDetailResponse) o;
    // Each list is compared with List.equals: same size, same order, and equal elements.
    // Certificate and NonCameraDevice compare by all of their fields.
    return Objects.equals(this.id, other.id) &&
        Objects.equals(this.name, other.name) &&
        Objects.equals(this.version, other.version) &&
        Objects.equals(this.videoSourceList, other.videoSourceList) &&
        Objects.equals(this.certificateList, other.certificateList) &&
        Objects.equals(this.nonCameraDeviceList, other.nonCameraDeviceList);
  }

  @Override
  public int hashCode() {
    // Objects.hash over the lists visits every element, so hashing costs time in proportion to the
    // size of the response.
    return Objects.hash(id, name, version, videoSourceList, certificateList, nonCameraDeviceList);
  }

  @Override
  public String toString()  {
    // Each list prints through its own toString, which calls toString on every element, so a large
    // site gives a long string.
    return "class SiteDetailResponse {\n    id: " + id + "\n    name: " + name + "\n    version: " + version
        + "\n    videoSourceList: " + videoSourceList + "\n    certificateList: " + certificateList
        + "\n    nonCameraDeviceList: " + nonCameraDeviceList + "\n}";
  }
}
