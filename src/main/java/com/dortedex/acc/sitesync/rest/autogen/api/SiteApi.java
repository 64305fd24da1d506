package com.dortedex.acc.sitesync.rest.autogen.api;

import com.dortedex.acc.sitesync.rest.autogen.model.SiteCollection;
import com.dortedex.acc.sitesync.rest.autogen.model.SiteDetailResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface SiteApi {
  /**
   * The user's sites.
   * @param authorization OAuth 1.0a Authorization header (required)
   * @return Call&lt;SiteCollection&gt;
   */
  @GET("sites")
  Call<SiteCollection> getSites(
    @Header("Authorization") String authorization
  );

  /**
   * One site with its video sources, device links, certificates and non-camera devices.
   * @param authorization OAuth 1.0a Authorization header (required)
   * @param siteId The site's id (required)
   * @return Call&lt;SiteDetailResponse&gt;
   */
  @GET("sites/{siteId}")
  Call<SiteDetailResponse> getSiteDetails(
    @Header("Authorization") String authorization, @Path("siteId") Long siteId
  );
}
