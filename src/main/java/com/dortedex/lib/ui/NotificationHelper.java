package com.dortedex.lib.ui;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * Posts a simple notification that opens its intent when tapped and then goes away.
 */
public class NotificationHelper {

    public void showNotification(Context context, int icon, String title, String text, PendingIntent intent,
                                 int id, String channelId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(intent)
                .setAutoCancel(true)
                .build());
    }
}
