package com.dortedex.lib.notification.server.generated.api;

import com.dortedex.lib.notification.server.generated.model.ApplicationInstance;
import com.dortedex.lib.notification.server.generated.model.Device;
import com.dortedex.lib.notification.server.generated.model.NSUrl;
import com.dortedex.lib.notification.server.generated.model.Salt;
import com.dortedex.lib.notification.server.generated.model.SiteResources;
import com.dortedex.lib.notification.server.generated.model.Subscription;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * The notification server's API, relative to &lt;endpoint&gt;/1.0/. A null header is left out.
 */
public interface DefaultApi {
  /**
   * Registers an application instance (its push token) for the signed-in user.
   */
  @PUT("Notifications/application-instances")
  Call<Void> notificationsApplicationInstancesPut(
      @Header("User-Agent") String userAgent, @Header("Authorization") String authorization,
      @Body ApplicationInstance body);

  /**
   * Registers a device that sends events of one type.
   */
  @PUT("Notifications/devices")
  Call<Void> notificationsDevicesPut(
      @Header("User-Agent") String userAgent, @Header("Authorization") String authorization,
      @Body Device body);

  /**
   * Subscribes the signed-in user to a device's events of one type.
   */
  @PUT("Notifications/subscriptions")
  Call<Void> notificationsSubscriptionsPut(
      @Header("User-Agent") String userAgent, @Header("Authorization") String authorization,
      @Body Subscription body);

  @DELETE("Notifications/subscriptions/{SenderId}/{EventType}")
  Call<Void> notificationsSubscriptionsSenderIdEventTypeDelete(
      @Header("User-Agent") String userAgent, @Header("Authorization") String authorization,
      @Path("SenderId") String senderId, @Path("EventType") String eventType);

  @DELETE("Notifications/subscriptions/{SenderId}")
  Call<Void> notificationsSubscriptionsSenderIdDelete(
      @Header("User-Agent") String userAgent, @Header("Authorization") String authorization,
      @Path("SenderId") String senderId);

  @GET("Session/GetSalt")
  Call<Salt> sessionGetSaltGet(@Header("User-Agent") String userAgent);

  @GET("Session/GetSiteResources")
  Call<SiteResources> sessionGetSiteResourcesGet(@Header("User-Agent") String userAgent);

  /**
   * The URL that devices send their events to.
   */
  @GET("Notifications/url")
  Call<NSUrl> notificationsUrlGet();
}
