/*
 * Shows the splash screen for 1500 ms after each start, then opens MainMenuActivity and finishes.
 * onStart posts a delayed launcher on a Handler. onStop removes that launcher and finishes the
 * activity, so leaving early cancels the launch and the splash is not on the back stack when the
 * user returns.
 */
package com.dortedex.acc;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.dortedex.acc.mainmenu.MainMenuActivity;

import java.lang.ref.WeakReference;

public class SplashActivity extends Activity {

    private static final int TIME_TO_DISPLAY_MS = 1500;

    private Runnable activityLauncher;
    private Handler handler;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        super.onStart();
        handler = new Handler();
        activityLauncher = new MainActivityLauncher(this);
        // The delay is counted from each onStart, so a restart begins the full 1500 ms again.
        handler.postDelayed(activityLauncher, TIME_TO_DISPLAY_MS);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStop() {
        super.onStop();
        // Removing the launcher keeps it from starting MainMenuActivity after the splash is no
        // longer visible.
        handler.removeCallbacks(activityLauncher);
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * The class is static and holds the activity only weakly, so the pending delayed post does not
     * keep a stopped SplashActivity from being collected.
     */
    public static class MainActivityLauncher implements Runnable {

        private WeakReference<SplashActivity> activityRef;

        public MainActivityLauncher(SplashActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void run() {
            SplashActivity activity = activityRef.get();
            if (activity == null) {
                // If the activity has already been collected there is nothing to launch from, so
                // the run does nothing.
                return;
            }
            Intent intent = new Intent(activity, MainMenuActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }

    }

}
