/*
 * Runs one installation per start intent as a foreground service, on the IntentService worker
 * thread, and lets bound clients follow its progress. createStartServiceIntent packs the id,
 * device instructions, password and a notification PendingIntent into extras. onHandleIntent
 * unpacks them, clears the saved status, builds an Installation through the factory and blocks
 * until its task finishes. While the installation runs, the observer sends each status both to the
 * message handler, for subscribers, and to the ongoing notification; the final status is then
 * written to preferences. onCreate must run before onHandleIntent or onBind, because it creates
 * the prefs helper and message handler that both use.
 */
package com.dortedex.acc.setup.installation;

import android.app.Activity;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.analytics.AnalyticsInstallation;
import com.dortedex.lib.log.AxisLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class InstallService extends IntentService {
    public static final int MESSAGE_SUBSCRIBE_TO_STATUS_REPORTS = 0;
    public static final int MESSAGE_UNSUBSCRIBE_FROM_STATUS_REPORTS = 1;
    public static final int MESSAGE_STATUS_REPORT = 2;
    public static final String MESSAGE_BUNDLE_KEY_STATUS = "status";

    private static final int NOTIFICATION_REQUEST_CODE = 1;

    private static final String INTENT_EXTRA_KEY_INSTALLATION_ID = InstallService.class.getPackage().getName() + ".Id";
    private static final String INTENT_EXTRA_KEY_INSTALLATION_DEVICES = InstallService.class.getPackage().getName() + ".InstallationDevices";
    private static final String INTENT_EXTRA_KEY_SITE_PASSWORD = InstallService.class.getPackage().getName() + ".Password";
    private static final String INTENT_EXTRA_NOTIFICATION_CONTENT_INTENT = InstallService.class.getPackage().getName() + ".NotificationContentIntent";

    private InstallationFactory installationFactory;

    private InstallServicePrefsHelper prefsHelper;
    private InstallServiceMessageHandler messageHandler;

    private InstallNotification installNotification;

    /**
     * Called on whatever thread the Installation publishes from. It relies on installNotification
     * being set, which onHandleIntent does before installAsync attaches this observer and undoes
     * only after the task, including the observer removal, has completed.
     */
    private final Observer INSTALLATION_STATUS_OBSERVER = new Observer() {
        @Override
        public void update(Observable observable, Object installationStatus) {
            messageHandler.setInstallationStatus((InstallationStatus) installationStatus);
            int progress = ((InstallationStatus) installationStatus).getTotalProgress();
            installNotification.issueUpdateForOngoingNotification(progress);
        }
    };

    public InstallService() {
        super(InstallService.class.getName());

        // With redelivery off, a start intent is not redelivered if the process dies, so an
        // interrupted installation is not restarted on its own.
        setIntentRedelivery(false);

        // Created in the constructor so setInstallationFactory can replace it before any intent is
        // handled.
        installationFactory = new InstallationFactory();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        prefsHelper = new InstallServicePrefsHelper(this);
        // The handler is seeded with the last persisted status, or the prefs helper's empty
        // default, so a client that subscribes before an installation starts still gets a status
        // at once.
        InstallationStatus installationStatus = prefsHelper.getInstallationStatus();
        messageHandler = new InstallServiceMessageHandler(installationStatus);
    }

    public static Intent createStartServiceIntent(Context context,
                                                  String installationId,
                                                  Collection<DeviceInstallationInstruction> installationDevices,
                                                  String password,
                                                  Class<? extends Activity> notificationContentActivityClass) {
        // A null or empty password fails here in the caller's thread instead of later inside the
        // service.
        if (TextUtils.isEmpty(password)) {
            throw new IllegalArgumentException("Password can't be null or empty.");
        }

        Intent intent = new Intent(context, InstallService.class);

        intent.putExtra(INTENT_EXTRA_KEY_INSTALLATION_ID, installationId);

        // putParcelableArrayListExtra only accepts an ArrayList, so any Collection is copied into
        // one.
        ArrayList<DeviceInstallationInstruction> installationDevicesArrayList = new ArrayList<>(installationDevices);
        intent.putParcelableArrayListExtra(INTENT_EXTRA_KEY_INSTALLATION_DEVICES, installationDevicesArrayList);

        intent.putExtra(INTENT_EXTRA_KEY_SITE_PASSWORD, password);

        Intent contentIntent = new Intent(context, notificationContentActivityClass);
        // Request code 1 and FLAG_IMMUTABLE; tapping the notification opens the given activity
        // class with a plain intent.
        PendingIntent contentPendingIntent = PendingIntent.getActivity(context,
                NOTIFICATION_REQUEST_CODE,
                contentIntent,
                PendingIntent.FLAG_IMMUTABLE);
        intent.putExtra(INTENT_EXTRA_NOTIFICATION_CONTENT_INTENT, contentPendingIntent);

        return intent;
    }

    /**
     * A throwaway InstallNotification with no content intent is enough to clear the completion
     * notification, so callers need no running service.
     */
    public static void removeCompleteNotification(Context context) {
        new InstallNotification(context, null).removeCompleteNotification();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AxisLog.i("Received installation start command");

        // Clean state
        prefsHelper.removeInstallationStatus();

        String installationId = intent.getStringExtra(INTENT_EXTRA_KEY_INSTALLATION_ID);
        List<DeviceInstallationInstruction> installationDevices = intent.getParcelableArrayListExtra(INTENT_EXTRA_KEY_INSTALLATION_DEVICES);
        String password = intent.getStringExtra(INTENT_EXTRA_KEY_SITE_PASSWORD);
        PendingIntent contentIntent = intent.getParcelableExtra(INTENT_EXTRA_NOTIFICATION_CONTENT_INTENT);

        AnalyticsInstallation.logInstallationData(installationDevices);

        installNotification = new InstallNotification(getApplicationContext(), contentIntent);
        // A completion notification left by an earlier run is cleared before the ongoing one is
        // shown under id 1.
        installNotification.removeCompleteNotification();
        startForeground(NOTIFICATION_REQUEST_CODE, installNotification.getInitialOngoingNotification());
        try {
            Task<InstallationStatus> task = installAsync(installationId, installationDevices, password);
            // Blocks the worker thread; because IntentService handles intents one at a time, a
            // second start intent waits until this installation ends.
            task.waitForCompletion();

            // A faulted task is rethrown, so no status is persisted and no completion notification
            // is issued, while the finally block still runs.
            if (task.isFaulted()) {
                throw new RuntimeException(task.getError());
            }

            prefsHelper.setInstallationStatus(task.getResult());

            installNotification.issueCompleteNotification(task.getResult());
        } catch (InterruptedException e) {
            AxisLog.e("Installation interrupted");
        } finally {
            // Runs after success, interruption or the rethrown fault; stopForeground(true) also
            // removes the ongoing notification.
            installNotification = null;
            stopForeground(true);
        }
    }

    private Task<InstallationStatus> installAsync(String installationId,
                                                  List<DeviceInstallationInstruction> installationDevices,
                                                  String password) {
        // The observer is attached before installAsync starts and removed in continueWithTask,
        // which runs on success, fault or cancellation and passes the original task through
        // unchanged.
        final Installation installation = installationFactory.newInstance(installationId, installationDevices, password);
        installation.addObserver(INSTALLATION_STATUS_OBSERVER);

        return installation.installAsync().continueWithTask(new Continuation<InstallationStatus, Task<InstallationStatus>>() {
            @Override
            public Task<InstallationStatus> then(Task<InstallationStatus> task) throws Exception {
                installation.deleteObserver(INSTALLATION_STATUS_OBSERVER);

                return task;
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        AxisLog.i("Client bound to service: " + intent);

        // Clients talk to the service only through this Messenger, sending subscribe and
        // unsubscribe messages to the handler.
        return messageHandler.getMessenger().getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AxisLog.i("Client unbound from service: " + intent);

        return super.onUnbind(intent);
    }

    /**
     * Package-private hook for substituting the factory, for example with one that returns a
     * prepared Installation.
     */
    void setInstallationFactory(InstallationFactory installationFactory) {
        this.installationFactory = installationFactory;
    }

    static class InstallationFactory {
        Installation newInstance(String installationId,
                                 List<DeviceInstallationInstruction> installationDevices,
                                 String password) {
            return new Installation(installationId, installationDevices, password);
        }
    }
}
