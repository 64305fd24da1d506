/*
 * Base for screens that show a no-connection alert and that may be finished by a broadcast from
 * another screen. Whether the alert is visible is tracked across pause, resume and recreation:
 * onPause dismisses a showing alert and records that fact, onSaveInstanceState keeps the flag, and
 * onResume shows the alert again. Subclasses opt in to the finish broadcast by calling
 * registerFinishActivityReceiver, and onDestroy unregisters that receiver.
 */
package com.dortedex.acc;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dortedex.lib.util.NetworkConnectivityHelper;

public abstract class BaseActivity extends AppCompatActivity {
    private static final String IS_SHOWING_NO_CONNECTION = "isShowingNoConnection";
    private FinishActivityReceiver finishActivityReceiver;
    /**
     * True when the alert was showing at the last pause or in the restored state; false otherwise.
     */
    private boolean isShowingNoConnection;
    private AlertDialog noConnectionDialog;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (bundle != null) {
            this.isShowingNoConnection = bundle.getBoolean(IS_SHOWING_NO_CONNECTION);
        }
    }

    protected void onResume() {
        super.onResume();
        if (this.isShowingNoConnection) {
            // Shown again with no click listener, so a listener passed when the alert was first
            // shown is not restored.
            showNoConnectionDialog();
        }
    }

    protected void onPause() {
        super.onPause();
        AlertDialog alertDialog = this.noConnectionDialog;
        // The dialog is dismissed so it does not stay shown while the activity is paused. The flag
        // lets onResume bring it back.
        if (alertDialog != null && alertDialog.isShowing()) {
            this.noConnectionDialog.dismiss();
            this.isShowingNoConnection = true;
            return;
        }
        this.isShowingNoConnection = false;
    }

    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean(IS_SHOWING_NO_CONNECTION, this.isShowingNoConnection);
    }

    protected void onDestroy() {
        super.onDestroy();
        FinishActivityReceiver finishActivityReceiver = this.finishActivityReceiver;
        // Null when registerFinishActivityReceiver was never called, in which case there is
        // nothing to unregister.
        if (finishActivityReceiver != null) {
            unregisterReceiver(finishActivityReceiver);
        }
    }

    protected boolean hasNetworkConnection() {
        return NetworkConnectivityHelper.isConnectedToNetwork(this);
    }

    protected boolean hasWifiConnection() {
        return NetworkConnectivityHelper.isConnectedToWifi(this);
    }

    /**
     * The receiver finishes the given activity, which may differ from this one, when a
     * finishActivityAction broadcast names a different sender class.
     */
    protected void registerFinishActivityReceiver(AppCompatActivity appCompatActivity) {
        this.finishActivityReceiver = new FinishActivityReceiver(appCompatActivity);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("finishActivityAction");
        registerReceiver(this.finishActivityReceiver, intentFilter);
    }

    protected void showNoConnectionDialog(DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        this.noConnectionDialog = builder.setTitle(R.string.app_d_error_title).setMessage(R.string.app_d_no_connection_message).setPositiveButton(R.string.app_ok, onClickListener).show();
    }

    protected void showNoConnectionDialog() {
        showNoConnectionDialog(null);
    }

    private static final class FinishActivityReceiver extends BroadcastReceiver {
        private AppCompatActivity activity;

        protected FinishActivityReceiver(AppCompatActivity appCompatActivity) {
            this.activity = appCompatActivity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes the activity unless it sent the broadcast itself
            String stringExtra = intent.getStringExtra("broadcastSender");
            // A broadcast without a sender extra is ignored as well. For example, a broadcast
            // whose sender is OtherActivity's class name, received for a different activity class,
            // finishes that activity.
            if (stringExtra == null || stringExtra.equals(this.activity.getClass().getName())) {
                return;
            }
            this.activity.finish();
        }
    }
}
