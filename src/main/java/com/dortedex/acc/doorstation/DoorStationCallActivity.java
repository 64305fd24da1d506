/*
 * Full-screen activity for the current door station call. It wakes the device and shows over the
 * lock screen, then hosts DoorStationCallFragment, which gets the call from this activity through
 * CallProvider. It finishes at once if the call manager has no current call. It closes itself a
 * short time after the call ends or fails. Leaving through Home or Back abandons the call in the
 * manager.
 */
package com.dortedex.acc.doorstation;

import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dortedex.acc.BaseActivity;
import com.dortedex.acc.R;
import com.dortedex.acc.doorstation.callhandling.DoorStationCall;
import com.dortedex.acc.doorstation.callhandling.DoorStationCallManager;
import com.dortedex.lib.analytics.DataAnalyticsManager;
import com.dortedex.lib.log.AxisLog;

public class DoorStationCallActivity extends BaseActivity implements DoorStationCallFragment.CallProvider {
    private static final String EXTRA_DISMISS_RINGING_NOTIFICATION_KEY = "dismiss_ringing_notification";
    private static final int ENDED_DISMISS_TIME = 1000; //ms
    private static final int FAILED_DISMISS_TIME = 3000; //ms
    private DoorStationCall call;
    /**
     * Shared by every delayed finish, so several posts all end up calling the same finish.
     */
    private final Runnable FINISH_ACTIVITY_RUNNABLE = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    private final DoorStationCall.DoorStationCallStateListener callStateListener = new DoorStationCall.DoorStationCallStateListener() {
        @Override
        public void onDoorStationCallStateChanged(DoorStationCall.CallState callState) {
            // Only ENDED and FAILED close the screen: after 1 second for an ended call and 3
            // seconds for a failed one, leaving time for the outcome to show. Other states are
            // left to the fragment.
            if (callState == DoorStationCall.CallState.ENDED) {
                endCall(ENDED_DISMISS_TIME);
            } else if (callState == DoorStationCall.CallState.FAILED) {
                endCall(FAILED_DISMISS_TIME);
            }
        }
    };

    /**
     * The id is used as the PendingIntent request code, so different ids give separate intents.
     * FLAG_UPDATE_CURRENT overwrites the extra on an existing intent with the same id.
     */
    public static PendingIntent getNotificationIntent(Context context, int id, boolean dismissRingingNotification) {
        Intent intent = new Intent(context, DoorStationCallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_DISMISS_RINGING_NOTIFICATION_KEY, dismissRingingNotification);
        return PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AxisLog.d("Configuration change detected: " + newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before the no-call check, so the lock-screen and wake
        // flags are set on every launch.
        configureWindow();
        super.onCreate(savedInstanceState);
        call = DoorStationCallManager.getInstance().getCurrentCall();
        if (call == null) {
            AxisLog.i("No ongoing call, ending activity");
            finish();
            return;
        }

        // Set only by notification intents built with dismissRingingNotification true. Opening the
        // screen from one of those stops the ringing notification service.
        if (getIntent().getBooleanExtra(EXTRA_DISMISS_RINGING_NOTIFICATION_KEY, false)) {
            DoorStationNotificationService.stop(this);
        }

        call.addListener(callStateListener);
        setContentView(R.layout.activity_setup_base_layout);
        // Done after the call is known and the listener is attached, because the fragment reads
        // the call through getCall.
        createFragment();
        DataAnalyticsManager.getInstance().logCrashLogMessage("Opened door station call activity");

        // Phones are locked to portrait; devices flagged as tablets keep free rotation.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onDestroy() {
        // call is null when onCreate finished early, because no listener was added in that case.
        if (call != null) {
            call.removeListener(callStateListener);
        }

        super.onDestroy();
    }

    @Override
    protected void onUserLeaveHint() {
        // Pressing Home or switching apps abandons the call. A plain configuration change does not
        // trigger this hint.
        AxisLog.d("Activity going into background because of user choice, abandoning call");
        DoorStationCallManager.getInstance().abandonCall(this);
        super.onUserLeaveHint();
    }

    @Override
    public void onBackPressed() {
        AxisLog.d("Back pressed in activity, abandoning call");
        DoorStationCallManager.getInstance().abandonCall(this);
        super.onBackPressed();
    }

    @Override
    public DoorStationCall getCall() {
        return call;
    }

    private void configureWindow() {
        Window window = getWindow();
        // The older window flags are applied on every version. From O_MR1 the activity methods
        // below set the same behaviour.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | // Keep screen on!
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | // Show over the lock screen!
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON); // Wake screen up!

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        }

        // Only on O through Q is the keyguard asked to dismiss. The callbacks only log the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            keyguardManager.requestDismissKeyguard(this, new KeyguardManager.KeyguardDismissCallback() {
                @Override
                public void onDismissCancelled() {
                    AxisLog.d("Keyguard dismiss request cancelled");
                }

                @Override
                public void onDismissSucceeded() {
                    AxisLog.d("Keyguard dismiss request succeeded");
                }

                @Override
                public void onDismissError() {
                    AxisLog.e("Keyguard dismiss request failed");
                }
            });
        }
    }

    private void createFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the tagged fragment, so a new
        // one is added only when none exists, which avoids stacking duplicates.
        Fragment fragment = fragmentManager.findFragmentByTag("DOOR_STATION_CALL_FRAGMENT");
        if (fragment == null) {
            fragment = new DoorStationCallFragment();
            fragmentManager.beginTransaction().add(R.id.fragment_container,
                    fragment, "DOOR_STATION_CALL_FRAGMENT")
                    .commit();
        }
    }

    private void endCall(int dismissTime) {
        // Uses the main looper, so finish runs on the UI thread whichever thread delivered the
        // state change.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(FINISH_ACTIVITY_RUNNABLE, dismissTime);
    }
}
