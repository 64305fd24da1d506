package com.dortedex.lib.notification;

/**
 * Signs a request to the notification service: returns the Authorization header value for the
 * full request URL and its HTTP method ("GET", "POST", "PUT", "DELETE").
 */
public interface NotificationAuthorizationHelper {
    String generateAuthorization(String url, String httpMethod);
}
