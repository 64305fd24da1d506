/*
 * Builds one diagnostic line describing a received push message and the device's delivery
 * conditions, then writes it to both the local log and the analytics crash log. Priority, TTL,
 * standby bucket and notification permission are always included. Notification-manager state is
 * appended only on API 29 and above.
 */
package com.dortedex.acc.notifications

import android.app.NotificationManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.Build
import com.dortedex.acc.helpers.PostNotificationPermissionRequester
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.log.AxisLog
import com.google.firebase.messaging.RemoteMessage

object NotificationMessageLogger {

    fun log(context: Context, message: RemoteMessage) {
        // Below API 33 there is no runtime permission for posting notifications, so it is reported
        // as granted.
        val hasNotificationPermission = when {
            Build.VERSION.SDK_INT >= 33 -> PostNotificationPermissionRequester.hasPermission(context)
            else -> true
        }

        var logMessage = "An FCM message was received. Priority: (${message.priority}, original: " +
            "${message.originalPriority}) TTL: ${message.ttl} UsageStats: (bucket: " +
            "${getAppStandbyBucket(context)}), Notification permission: $hasNotificationPermission"

        // Log if notifications are enabled, paused or allowed for this package
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // If the manager is null, each of the three safe-call values below prints as "null"
            // instead of throwing.
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            logMessage += ", Notifications enabled: ${notificationManager?.areNotificationsEnabled()}, " +
                "Notifications paused: ${notificationManager?.areNotificationsPaused()}, " +
                "Can notify as pkg: ${notificationManager?.canNotifyAsPackage(context.packageName)}"
        }

        AxisLog.i(logMessage)
        DataAnalyticsManager.getInstance().logCrashLogMessage(logMessage)
    }

    /**
     * Returns -1 when the bucket cannot be read, either before API 28 or when the usage stats
     * service is unavailable.
     */
    private fun getAppStandbyBucket(context: Context): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager?
            return usageStatsManager?.appStandbyBucket ?: -1
        }
        return -1
    }

}
