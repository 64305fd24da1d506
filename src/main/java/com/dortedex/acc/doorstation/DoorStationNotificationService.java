/*
 * Foreground service that shows the ringing notification for an incoming door station call. The
 * static start and stop send ACTION_START or ACTION_STOP intents through startForegroundService. A
 * process-wide isRunning flag lets a start through only when none is active and a stop only after
 * a start. onStartCommand dispatches on the action. Start builds a high-priority call notification
 * with full-screen, ignore and go-to-app actions and promotes the service to the foreground; stop
 * removes that notification and ends the service.
 */
package com.dortedex.acc.doorstation;

import android.app.ActivityManager;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.dortedex.acc.R;
import com.dortedex.acc.doorstation.callhandling.DoorStationCall;
import com.dortedex.acc.notifications.AccNotificationChannelHelper;
import com.dortedex.lib.analytics.DataAnalyticsManager;
import com.dortedex.lib.log.AxisLog;

import java.util.Random;

/**
 * Service to receive notification about incoming door station calls.
 * This will handle once the call is received.
 */
public class DoorStationNotificationService extends Service {

    private static final String ACTION_START = "action_start_service";
    private static final String ACTION_STOP = "action_stop_service";
    private static final String INTENT_EXTRA_DOOR_STATION_NAME = "door_station_name";

    /**
     * True from a start that was let through until the next stop or a failed start. It is static,
     * so all callers share it, and every read-then-write happens under isRunningLock.
     */
    private static boolean isRunning = false;
    private static final Object isRunningLock = new Object();

    public static void start(Context context, DoorStationCall incomingCall) {
        // From API 28, a user-restricted background state drops the call entirely; it is recorded
        // as a non-fatal error, and the flag stays untouched.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if(activityManager.isBackgroundRestricted()) {
                DataAnalyticsManager.getInstance().logNonFatalError(new Throwable("Incoming door station call when background execution was restricted"));
                AxisLog.d("Door station call ignored due to background execution restriction");
                return;
            }
        }
        // Check and set happen in one locked block, so two calls arriving together cannot both
        // send a start intent.
        synchronized (isRunningLock) {
            if(isRunning) {
                AxisLog.d("Tried to start foreground service when already running");
                return;
            }
            isRunning = true;
        }

        Intent foregroundServiceCallIntent = new Intent(context, DoorStationNotificationService.class);
        foregroundServiceCallIntent.putExtra(INTENT_EXTRA_DOOR_STATION_NAME, incomingCall.getDoorStation().getName());
        foregroundServiceCallIntent.setAction(ACTION_START);
        // ForegroundServiceStartNotAllowedException only exists from API 31, so it is caught only
        // on those versions.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            context.startForegroundService(foregroundServiceCallIntent);
        } else {
            try {
                context.startForegroundService(foregroundServiceCallIntent);
            } catch (ForegroundServiceStartNotAllowedException e) {
                AxisLog.e("Failed to start door station notification service due to missing foreground service start permission");
                DataAnalyticsManager.getInstance().logNonFatalError(e);
                // Resets the flag so that a later call can try to start the service again.
                synchronized (isRunningLock) {
                    isRunning = false;
                }
            }
        }
    }

    public static void stop(Context context) {
        // The flag is cleared before the intent is sent, and a stop without an earlier start sends
        // nothing.
        synchronized (isRunningLock) {
            if(!isRunning) {
                AxisLog.d("Tried to stop foreground service when not running");
                return;
            }
            isRunning = false;
        }

        Intent foregroundServiceCallIntent = new Intent(context, DoorStationNotificationService.class);
        foregroundServiceCallIntent.setAction(ACTION_STOP);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            context.startForegroundService(foregroundServiceCallIntent);
        } else {
            try {
                context.startForegroundService(foregroundServiceCallIntent);
            } catch (ForegroundServiceStartNotAllowedException e) {
                // The flag stays false even when this stop intent could not be delivered.
                AxisLog.e("Failed to stop door station notification service due to missing foreground service start permission");
                DataAnalyticsManager.getInstance().logNonFatalError(e);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Android can deliver a null intent when it recreates the service; nothing is shown in
        // that case.
        if (intent == null) {
            AxisLog.e("Failed to start DoorStationCallLauncher");
            return super.onStartCommand(null, flags, startId);
        }

        String action = intent.getAction();
        // A null or unknown action falls through without any effect.
        if (action != null) {
            switch (action) {
                case ACTION_START:
                    AxisLog.d("Starting door station notification service");

                    final String doorStationName = intent.getStringExtra(INTENT_EXTRA_DOOR_STATION_NAME);
                    launchRingingNotification(doorStationName);
                    DataAnalyticsManager.getInstance().logCrashLogMessage("Launched the incoming call notification.");
                    break;
                case ACTION_STOP:
                    AxisLog.d("Stopping door station notification service");
                    stopForegroundService();
                    DataAnalyticsManager.getInstance().logCrashLogMessage("Hid the incoming call notification.");
                    break;
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The two PendingIntents use request codes 0 and 1, so Android keeps them as distinct intents
     * instead of one replacing the other.
     */
    private void launchRingingNotification (String doorStationName) {
        PendingIntent currentActivityIntent = DoorStationCallActivity.getNotificationIntent(this, 0, false);
        PendingIntent callActivityIntent = DoorStationCallActivity.getNotificationIntent(this, 1, true);

        NotificationCompat.Action selectGoToApp = new NotificationCompat.Action(
                0,
                getString(R.string.door_station_notification_action_go_to_app),
                callActivityIntent);

        Intent cancelNotificationActionIntent = new Intent(this, DoorStationActionReceiver.class);
        cancelNotificationActionIntent.setAction("com.dortedex.acc.action.CANCEL_DOOR_STATION_NOTIFICATION");
        // Tapping Ignore sends a broadcast to DoorStationActionReceiver. FLAG_IMMUTABLE is set
        // because API 31 and later require a mutability flag.
        PendingIntent cancelNotificationIntent = PendingIntent.getBroadcast(this, 0, cancelNotificationActionIntent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Action selectIgnore = new NotificationCompat.Action(
                0,
                getString(R.string.door_station_notification_action_ignore),
                cancelNotificationIntent);

        // The ringtone URI is resolved synchronously here and passed to channel creation before
        // the notification is built on that channel.
        RingtoneRetriever ringtoneRetriever = new RingtoneRetriever(this);
        Uri ringtoneUri = ringtoneRetriever.retrieveRingtoneUri();
        AccNotificationChannelHelper.Channel channel = AccNotificationChannelHelper.Channel.DOOR_STATION_CALL;
        AccNotificationChannelHelper.createHighPrioCallNotificationChannel(this, channel, ringtoneUri);

        // The notification cannot be swiped away while ongoing, shows in full screen on the lock
        // screen, and is removed after 30000 ms, which is 30 seconds.
        Notification notification = new NotificationCompat.Builder(this, channel.channelId)
                .setSmallIcon(R.drawable.ic_phone)
                .setContentTitle(getString(R.string.door_station_notification_title))
                .setContentText(doorStationName)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(true)
                .setOngoing(true)
                .setFullScreenIntent(currentActivityIntent, true)
                .addAction(selectIgnore)
                .addAction(selectGoToApp)
                .setTimeoutAfter(30000L)
                .build();

        // The id is any int from a time-seeded Random, so each call gets its own notification
        // slot.
        Random random = new Random(System.currentTimeMillis());
        final int notificationId = random.nextInt();
        // The typed startForeground overload exists from API 29. The microphone type is added from
        // API 30, and both types have to be declared for the service in the manifest.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int fgsType;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                fgsType = ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL | ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE;
            } else {
                fgsType = ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL;
            }
            startForeground(notificationId, notification, fgsType);
        } else {
            startForeground(notificationId, notification);
        }
    }

    /**
     * stopForeground(true) removes the notification before stopSelf ends the service.
     */
    private void stopForegroundService() {
        stopForeground(true);
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
