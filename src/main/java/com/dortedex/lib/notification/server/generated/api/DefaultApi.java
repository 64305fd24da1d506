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

public interface DefaultApi {
  /**
   * Registers the application instance (its push token) for the signed-in user.
   */
  @PUT("Notifications/application-instances")
  Call<Void> notificationsApplicationInstancesPut(
    @Header("User-Agent") String userAgent, @Header("Authorization") String authorization, @Body ApplicationInstance applicationInstance
  );

  /**
   * Registers a device that sends events.
   */
  @PUT("Notifications/devices")
  Call<Void> notificationsDevicesPut(
    @Header("User-Agent") String userAgent, @Header("Authorization") String authorization, @Body Device device
  );

  /**
   * Subscribes the application instance to an event type of a device.
   */
  @PUT("Notifications/subscriptions")
  Call<Void> notificationsSubscriptionsPut(
    @Header("User-Agent") String userAgent, @Header("Authorization") String authorization, @Body Subscription subscription
  );

  /**
   * Removes the subscription to one event type of a device.
   */
  @DELETE("Notifications/subscriptions/{senderId}/{eventType}")
  Call<Void> notificationsSubscriptionsSenderIdEventTypeDelete(
    @Header("User-Agent") String userAgent, @Header("Authorization") String authorization, @Path(value = "senderId", encoded = true) String senderId, @Path(value = "eventType", encoded = true) String eventType
  );

  /**
   * Removes every subscription to a device.
   */
  @DELETE("Notifications/subscriptions/{senderId}")
  Call<Void> notificationsSubscriptionsSenderIdDelete(
    @Header("User-Agent") String userAgent, @Header("Authorization") String authorization, @Path(value = "senderId", encoded = true) String senderId
  );

  /**
   * The URL of the notification service.
   */
  @GET("Notifications/url")
  Call<NSUrl> notificationsUrlGet();

  /**
   * The salt for the devices' remote access users.
   */
  @GET("Session/GetSalt")
  Call<Salt> sessionGetSaltGet(
    @Header("User-Agent") String userAgent
  );

  /**
   * The URLs of the cloud service and the OAuth service.
   */
  @GET("Session/GetSiteResources")
  Call<SiteResources> sessionGetSiteResourcesGet(
    @Header("User-Agent") String userAgent
  );
}
