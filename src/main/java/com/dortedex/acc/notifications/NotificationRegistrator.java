package com.dortedex.acc.notifications;

import android.content.Context;

import com.dortedex.acc.accws.AccWsAuthorizationProvider;
import com.dortedex.acc.helpers.AuthPrefsHelper;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.notification.accws.AccWsNotificationClient;
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

/**
 * Registers this app instance (its push token) with the notification server, which is the cloud
 * service (ACC WS) of the signed-in user. Without a token, a signed-in user or a known server
 * there is nothing to register yet.
 */
public class NotificationRegistrator {
    /**
     * The type of application, the platform and the environment: APPTYPE_PLATFORM_ENV.
     */
    static final String APPLICATION_TYPE = "ACC_ANDROID_PROD";

    private final FcmTokenPrefsHelper tokenPrefsHelper;
    private final AuthPrefsHelper authPrefsHelper;
    private final AccWsNotificationsBoltsClient client;

    public NotificationRegistrator(Context context) {
        this(new FcmTokenPrefsHelper(context), new AuthPrefsHelper(context),
                new AccWsNotificationsBoltsClient(new AccWsNotificationClient(new AccWsAuthorizationProvider())));
    }

    NotificationRegistrator(FcmTokenPrefsHelper tokenPrefsHelper, AuthPrefsHelper authPrefsHelper,
                            AccWsNotificationsBoltsClient client) {
        this.tokenPrefsHelper = tokenPrefsHelper;
        this.authPrefsHelper = authPrefsHelper;
        this.client = client;
    }

    /**
     * Completes once the registration is done or skipped; a failure is logged and leaves the task
     * faulted.
     */
    public Task<Void> tryRegisterForNotificationsAsync() {
        String token = tokenPrefsHelper.getToken();
        if (token == null) {
            AxisLog.d("No push token yet, not registering for notifications");
            return Task.forResult(null);
        }
        if (!authPrefsHelper.isAccessTokenStored()) {
            AxisLog.d("Not signed in, not registering for notifications");
            return Task.forResult(null);
        }
        if (!SiteResourcesUrlHolder.isReady()) {
            AxisLog.d("Notification server not known yet, not registering for notifications");
            return Task.forResult(null);
        }
        return client.registerApplicationInstanceAsync(SiteResourcesUrlHolder.getAccwsHost(), token,
                APPLICATION_TYPE, new CancellationTokenSource().getToken())
                .continueWithTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        if (task.isFaulted()) {
                            AxisLog.e("Failed to register for notifications", task.getError());
                        } else {
                            AxisLog.i("Registered for notifications");
                        }
                        return task;
                    }
                });
    }
}
