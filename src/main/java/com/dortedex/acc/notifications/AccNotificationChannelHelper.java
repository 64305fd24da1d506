/*
 * Registers the app's Android notification channels, which exist only from Android O on, so on
 * older versions both methods do nothing. The Channel enum fixes each channel's string id and the
 * string resources for its name and description. createNotificationChannels builds
 * default-importance channels from any number of these, while
 * createHighPrioCallNotificationChannel builds one ringing, high-importance channel with a custom
 * sound and the shared vibration pattern.
 */
package com.dortedex.acc.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import com.dortedex.acc.R;
import com.dortedex.lib.log.AxisLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects method for handling notification channels in ACC.
 */
public class AccNotificationChannelHelper {

    /**
     * Android reads a vibration pattern as alternating off and on durations in milliseconds,
     * starting with off. The array has 30 * 1000 / 1000 + 1 = 31 entries: entry 0 is 0 so
     * vibration starts at once, entries 1 to 29 are 1000 each, and entry 30 keeps the default 0.
     */
    private static final long[] RINGING_VIBRATION_PATTERN;
    static {
        // Create vibration pattern for a 30 sec ring duration
        RINGING_VIBRATION_PATTERN = new long[30 * 1000 / 1000 + 1];
        RINGING_VIBRATION_PATTERN[0] = 0L; // Pause to start right away
        for (int i = 1; i < RINGING_VIBRATION_PATTERN.length - 1; i++) {
            RINGING_VIBRATION_PATTERN[i] = 1000L;
        }
    }

    public enum Channel {
        INSTALL(1, "acc_install_channel", R.string.install_notification_channel_name, R.string.install_notification_channel_description),
        SNAPSHOT(2, "acc_snapshot_channel", R.string.snapshot_saved_notification_channel_name, R.string.snapshot_saved_notification_channel_description),
        EXPORT(3, "acc_export_channel", R.string.save_clips_clip_notification_channel_name, R.string.save_clips_clip_notification_channel_description),
        DOOR_STATION_CALL(4, "acc_door_station_channel", R.string.door_station_notification_channel_name, R.string.door_station_notification_channel_description);

        /**
         * Numeric id, 1 to 4 in declaration order, separate from channelId, which is the key
         * Android stores the channel under.
         */
        public final int id;
        public final String channelId;
        public final int channelNameRes;
        public final int channelDescRes;

        Channel(int id, String cId, int cName, int cDesc) {
            this.id = id;
            this.channelId = cId;
            this.channelNameRes = cName;
            this.channelDescRes = cDesc;
        }
    }

    /**
     * Creates the provided list of notification channels
     * @param context the context to use
     * @param channels the list of channels to create. If the channel already exists the action is ignored. Updating an existing channel need to be done with the
     *                 specific channel id through other methods and is not handle by this method.
     */
    public static void createNotificationChannels(Context context, Channel... channels) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                List<NotificationChannel> channelList = new ArrayList<>();
                // Each enum value passed in becomes one channel, and with no arguments an empty
                // list is handed to the manager.
                for (Channel channel : channels) {
                    NotificationChannel notificationChannel = new NotificationChannel(channel.channelId, context.getString(channel.channelNameRes), NotificationManager.IMPORTANCE_DEFAULT);
                    notificationChannel.setDescription(context.getString(channel.channelDescRes));
                    channelList.add(notificationChannel);
                }
                notificationManager.createNotificationChannels(channelList);
            } else {
                AxisLog.e("Could not get notification manager, install notifications not registered");
            }
        }
    }

    /**
     * Takes only the channel's id, name and description from the enum; every other setting comes
     * from this method. Android lets the app set sound, vibration and importance only when a
     * channel is first created, so calling this again with the same channelId and a different
     * callSoundUri leaves the existing channel unchanged.
     */
    public static void createHighPrioCallNotificationChannel(Context context, Channel channel, Uri callSoundUri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                NotificationChannel notificationChannel = new NotificationChannel(channel.channelId, context.getString(channel.channelNameRes), NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription(context.getString(channel.channelDescRes));
                // USAGE_NOTIFICATION_RINGTONE makes the call sound play with ringtone audio
                // attributes, as for an incoming call.
                AudioAttributes audioattributes = new AudioAttributes
                        .Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                        .build();
                notificationChannel.setShowBadge(false);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(RINGING_VIBRATION_PATTERN);
                notificationChannel.setSound(callSoundUri, audioattributes);
                // VISIBILITY_PUBLIC lets the full notification content show on the lock screen.
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(notificationChannel);
            } else {
                AxisLog.e("Could not get notification manager, install notifications not registered");
            }
        }
    }
}
