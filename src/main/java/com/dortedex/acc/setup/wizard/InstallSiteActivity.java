/*
 * Shows the progress of a site installation that runs in InstallService, and passes the service's
 * status messages on to an InstallSiteFragment. On first creation it adds the fragment, builds
 * device instructions from the intent extras and starts the service under a per-run id. It binds
 * to the service in onStart and unbinds in onStop, exchanging Messenger messages in between.
 * Replies arrive through InstallServiceResponseHandler, and updateInstallationStatus drops any
 * status whose id is not installationId. The back button never leaves the screen; a snackbar
 * instead offers to go to the home screen.
 */
package com.dortedex.acc.setup.wizard;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;

import com.dortedex.acc.BaseActivity;
import com.dortedex.acc.R;
import com.dortedex.acc.setup.installation.DeviceInstallationInstruction;
import com.dortedex.acc.setup.installation.DeviceInstallationInstructionConverter;
import com.dortedex.acc.setup.installation.InstallService;
import com.dortedex.acc.setup.installation.InstallationStatus;
import com.dortedex.acc.setup.wizard.fragments.InstallSiteFragment;
import com.dortedex.lib.log.AxisLog;
import com.google.android.material.snackbar.Snackbar;

import java.lang.ref.WeakReference;
import java.util.List;

public class InstallSiteActivity extends BaseActivity {
    /**
     * Key for installationId in the saved state, so a recreated activity still matches the
     * statuses of the run it started.
     */
    private static final String SAVE_INSTALLATION_ID = "InstallationId";

    public static final String EXTRA_INSTALL_SITE_NAME = "installSiteName";
    public static final String EXTRA_INSTALL_SITE_PASSWORD = "installSitePassword";

    private ServiceConnection installServiceConnection = new InstallServiceConnection();
    /**
     * Receives the service's replies; the handler holds the activity only weakly, so queued
     * messages do not keep a destroyed activity reachable.
     */
    private Messenger incomingMessenger = new Messenger(new InstallServiceResponseHandler(InstallSiteActivity.this));
    /**
     * Null until onServiceConnected and again after onServiceDisconnected; while null,
     * sendMessageToInstallService drops messages without sending them.
     */
    private Messenger outgoingMessenger = null;

    private String installationId = null;
    private Snackbar snackbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before startInstallation below, because the id is handed to the service and
        // later compared with each incoming status.
        setInstallationId(savedInstanceState);
        setContentView(R.layout.activity_setup_base_layout);

        // The fragment already exists only when the activity is recreated, so the installation is
        // started once per run and not again on each rotation.
        if (getFragmentManager().findFragmentByTag("INSTALL_SITE_FRAGMENT") == null) {
            final InstallSiteFragment installSiteFragment = new InstallSiteFragment();
            installSiteFragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction()
                .add(R.id.fragment_container, installSiteFragment, "INSTALL_SITE_FRAGMENT")
                .commit();

            String installSitePassword = getIntent().getExtras().getString(EXTRA_INSTALL_SITE_PASSWORD);
            List<DeviceInstallationInstruction> deviceInstallationInstructions =
                    DeviceInstallationInstructionConverter
                        .convert(getIntent().getExtras().getParcelableArrayList("installSiteDevices"));
            startInstallation(deviceInstallationInstructions, installSitePassword);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (installationId != null) {
            outState.putString(SAVE_INSTALLATION_ID, installationId);
        }
    }

    @Override
    protected void onStart() {
        // Paired with unbindService in onStop; BIND_AUTO_CREATE creates the service if it is not
        // already running.
        bindService(new Intent(InstallSiteActivity.this, InstallService.class),
                installServiceConnection, BIND_AUTO_CREATE);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Detach from the service before unbinding.
        sendMessageToInstallService(Message.obtain(null, 1));
        unbindService(installServiceConnection);
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            // Clear the id so that later status updates are ignored.
            installationId = null;
        }
    }

    @Override
    public void onBackPressed() {
        // A new snackbar is built only when none exists or the last one is no longer on screen;
        // super.onBackPressed is never called, so back never closes this activity.
        if (snackbar == null || !snackbar.getView().isShown()) {
            snackbar = Snackbar
                    .make(findViewById(R.id.root_layout),
                            R.string.setup_wizard_install_site_back_button_disabled_snackbar,
                            Snackbar.LENGTH_LONG)
                    .setAction(R.string.setup_wizard_install_site_minimize_app_snackbar, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            minimizeApp();
                        }
                    });
        }

        snackbar.show();
    }

    private void setInstallationId(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            installationId = savedInstanceState.getString(SAVE_INSTALLATION_ID);
        }

        // A new id is taken from the current time in milliseconds only when none was restored from
        // saved state.
        if (installationId == null) {
            installationId = String.valueOf(System.currentTimeMillis());
        }
    }

    private void minimizeApp() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startActivity(startMain);
    }

    private void startInstallation(List<DeviceInstallationInstruction> instructions, String password) {
        startService(InstallService.createStartServiceIntent(this, installationId,
                instructions, password, InstallSiteActivity.class));
    }

    private void sendMessageToInstallService(Message message) {
        // Set on every outgoing message so the service can answer through incomingMessenger.
        message.replyTo = incomingMessenger;

        try {
            if (outgoingMessenger != null) {
                outgoingMessenger.send(message);
            }
        } catch (final RemoteException e) {
            AxisLog.exceptionWithStackTrace(e);
        }
    }

    private void updateInstallationStatus(final InstallationStatus status) {
        // A null id (set in onPause while finishing) or a status from another run is ignored.
        if (installationId != null && installationId.equals(status.getId())) {
            final InstallSiteFragment installSiteFragment = (InstallSiteFragment)
                    getFragmentManager().findFragmentByTag("INSTALL_SITE_FRAGMENT");

            if (installSiteFragment != null) {
                // runOnUiThread runs the update at once when already on the UI thread, and
                // otherwise posts it there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        installSiteFragment.update(status);
                    }
                });
            }
        }
    }

    private class InstallServiceConnection implements ServiceConnection {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            outgoingMessenger = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            outgoingMessenger = new Messenger(service);

            // Message code 0 goes out on every connection, including a reconnection after the
            // service was lost.
            Message message = Message.obtain(null, 0);
            sendMessageToInstallService(message);
        }
    }

    private static class InstallServiceResponseHandler extends Handler {
        private final WeakReference<InstallSiteActivity> activityWeakReference;

        public InstallServiceResponseHandler(InstallSiteActivity activity) {
            activityWeakReference = new WeakReference<InstallSiteActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only code 2 is handled; its payload is the Parcelable stored under "status" in the
            // message data.
            switch (msg.what) {
                case 2:
                    InstallSiteActivity activity = activityWeakReference.get();

                    // The activity may already have been collected, in which case the status is
                    // dropped.
                    if (activity == null) {
                        return;
                    }

                    InstallationStatus status = (InstallationStatus)
                                msg.getData().getParcelable("status");
                    activity.updateInstallationStatus(status);
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }
}
