/*
 * Shows installation progress and completion as system notifications. The first ongoing
 * notification, with a determinate bar out of 100, is returned without being posted. Later updates
 * are posted under one fixed id, so each update replaces the previous one. Completion uses a
 * second id, so it can appear alongside the ongoing notification and be removed separately. Every
 * notification uses the install channel, the same icon and the same tap intent, and is posted only
 * when the notification permission is granted.
 */
package com.dortedex.acc.setup.installation;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.dortedex.acc.R;
import com.dortedex.acc.helpers.PostNotificationPermissionRequester;
import com.dortedex.acc.notifications.AccNotificationChannelHelper;
import com.dortedex.lib.log.AxisLog;

import java.util.Locale;

/**
 * Presents the ongoing and complete installation notifications to the user.
 */
class InstallNotification {

    /**
     * The ids must differ; calling notify again with the same id replaces the earlier
     * notification.
     */
    static final int ONGOING_NOTIFICATION_ID = 1;
    static final int COMPLETE_NOTIFICATION_ID = 2;

    private final Context context;
    private final PendingIntent contentIntent;
    private final NotificationManager notificationManager;
    private final String ongoingTitle;
    private final String ongoingContentText;

    private static final int DEFAULT_PROGRESS = 0;
    private static final int TOTAL_PROGRESS = 100;

    InstallNotification(Context context, PendingIntent contentIntent) {
        this.context = context;
        this.contentIntent = contentIntent;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both strings are read once; the content text is a format string that receives the
        // progress number.
        ongoingTitle = context.getString(R.string.install_notification_ongoing_title);
        ongoingContentText = context.getString(R.string.install_notification_ongoing_progress);
    }

    Notification getInitialOngoingNotification() {
        // The notification is returned rather than posted, so the caller decides how to show it;
        // its bar starts at 0 of 100.
        String contentText = String.format(Locale.getDefault(), ongoingContentText, DEFAULT_PROGRESS);
        return buildDefaultOptions()
            .setChannelId(AccNotificationChannelHelper.Channel.INSTALL.channelId)
            .setContentTitle(ongoingTitle)
            .setContentText(contentText)
            .setProgress(TOTAL_PROGRESS, DEFAULT_PROGRESS, false)
            .build();
    }

    void issueUpdateForOngoingNotification(int currentProgress) {
        String contentText = String.format(Locale.getDefault(), ongoingContentText, currentProgress);

        NotificationCompat.Builder builder = buildDefaultOptions()
                .setChannelId(AccNotificationChannelHelper.Channel.INSTALL.channelId)
                .setContentTitle(ongoingTitle)
                .setContentText(contentText)
                .setProgress(TOTAL_PROGRESS, currentProgress, false);
        // The builder is already prepared, but nothing is posted without permission; only a
        // warning is logged. Each later call checks the permission again.
        if (!PostNotificationPermissionRequester.INSTANCE.hasPermission(context)) {
            AxisLog.w("Did not show ongoing installation notification due to missing permissions");
            return;
        }
        notificationManager.notify(ONGOING_NOTIFICATION_ID, builder.build());
    }

    void issueCompleteNotification(InstallationStatus status) {
        String contentTitle = context.getString(R.string.install_notification_complete_title);
        String contentText;
        // Only the content text depends on the outcome; the title and ticker are the same for
        // success and failure.
        if (status.isSuccessful()) {
            contentText = context.getString(R.string.install_notification_complete_success_content_text);
        } else {
            contentText = context.getString(R.string.install_notification_complete_fail_content_text);
        }
        String tickerText = context.getString(R.string.install_notification_complete_ticker);
        NotificationCompat.Builder builder = buildDefaultOptions()
                .setChannelId(AccNotificationChannelHelper.Channel.INSTALL.channelId)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setTicker(tickerText)
                .setAutoCancel(true);
        if (!PostNotificationPermissionRequester.INSTANCE.hasPermission(context)) {
            AxisLog.w("Did not show installation complete notification due to missing " +
                    "permissions");
            return;
        }
        notificationManager.notify(COMPLETE_NOTIFICATION_ID, builder.build());
    }

    void removeCompleteNotification() {
        // Cancels only the completion notification and leaves the ongoing one in place.
        notificationManager.cancel(COMPLETE_NOTIFICATION_ID);
    }

    private NotificationCompat.Builder buildDefaultOptions() {
        // Every notification built here opens the same contentIntent when tapped. Each caller sets
        // the channel afterwards through setChannelId.
        return new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(contentIntent);
    }
}
