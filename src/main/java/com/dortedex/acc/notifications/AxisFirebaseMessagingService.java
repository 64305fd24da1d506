/*
 * Receives Firebase Cloud Messaging callbacks for the app. A refreshed token is saved to
 * preferences and then triggers a new attempt to register for notifications. An incoming message
 * is logged and its source is read from the JSON in the data entry "message". Door station
 * messages go to DoorStationNotificationHandler; other sources are only logged.
 */
package com.dortedex.acc.notifications;

import android.content.Context;

import com.dortedex.acc.doorstation.DoorStationNotificationHandler;
import com.dortedex.acc.notifications.exceptions.NotificationsException;
import com.dortedex.lib.analytics.DataAnalyticsManager;
import com.dortedex.lib.log.AxisLog;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class AxisFirebaseMessagingService extends FirebaseMessagingService {
    // Overridden method from FirebaseMessagingService
    @Override
    public void onNewToken(String token) {
        AxisLog.d("Token Refreshed");
        // Saved before the registration attempt, so anything reading FcmTokenPrefsHelper
        // afterwards sees the new token.
        new FcmTokenPrefsHelper(this).setToken(token);
        AxisLog.i("Try to register app instance for notifications");
        new NotificationRegistrator(this).tryRegisterForNotificationsAsync();
    }

    // Overridden method from FirebaseMessagingService
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        AxisLog.i("A FCM message was received.");

        NotificationMessageLogger.INSTANCE.log(this, remoteMessage);

        String message = remoteMessage.getData().get("message");
        try {
            startNotificationHandler(this, NotificationParser.parseSourceFromNotification(message), message);
        } catch (NotificationsException e) {
            AxisLog.e("Failed to handle incoming notification with exception ", e.toString());
        }
    }

    private void startNotificationHandler(Context context, String source, String message) {
        // Matching is exact and case-sensitive, so only the source "DoorStation" is acted on.
        switch (source) {
            case "DoorStation":
                DataAnalyticsManager.getInstance().logCrashLogMessage("Received door station push notification.");
                new DoorStationNotificationHandler().handleIncomingMessage(context, message);
                break;
            default:
                AxisLog.d("Notification from unhandled source: " + source);
        }
    }
}
