/*
 * Builds a notification on the given channel with an icon, a title, a text and a tap intent,
 * cancelled automatically when tapped, and posts it through NotificationManagerCompat.
 */
package com.dortedex.lib.ui;

import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * Posts a plain notification that opens the given intent and goes away when tapped.
 */
public class NotificationHelper {

    public void showNotification(Context context, int iconRes, String title, String text,
                                 PendingIntent contentIntent, int notificationId, String channelId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(iconRes)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // Posting under an id that is already showing replaces that notification rather than
        // adding another.
        NotificationManagerCompat.from(context).notify(notificationId, builder.build());
    }
}
