/*
 * Shows an explanation screen for the microphone permission and closes with a slide-out animation.
 * Tapping the button triggers the system RECORD_AUDIO request. The result is stored as "decision
 * made" when the permission is granted, or when the system would no longer show a rationale. In
 * every case the screen then closes.
 */
package com.dortedex.acc.doorstation;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.dortedex.acc.BaseActivity;
import com.dortedex.acc.R;
import com.dortedex.acc.doorstation.permission.MicPermissionPreferences;
import com.dortedex.acc.helpers.PermissionHelper;
import com.dortedex.lib.log.AxisLog;

public class MicPermissionActivity extends BaseActivity {

    private static final int RECORD_AUDIO_PERMISSIONS_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mic_permission);
    }

    /**
     * Requests RECORD_AUDIO with request code 1. The answer arrives in onRequestPermissionsResult.
     */
    public void onGotItButtonClicked(View view) {
        PermissionHelper permissionHelper = new PermissionHelper();
        permissionHelper.requestPermission(this, Manifest.permission.RECORD_AUDIO,
                RECORD_AUDIO_PERMISSIONS_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means no answer was given. Nothing is stored, but the screen still
        // finishes.
        if (grantResults.length > 0 && shouldSaveDecision(grantResults[0])) {
            AxisLog.i("Storing that decision about " + Manifest.permission.RECORD_AUDIO + " permission has been made");
            MicPermissionPreferences permissionPreferences = new MicPermissionPreferences(this);
            permissionPreferences.setPermissionDecisionMade(true);
        }
        finish();
    }

    /**
     * Every finish path, including the one after the permission result, uses this exit animation
     * pair.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in_full_screen_view, R.anim.slide_out_to_bottom);
    }

    /**
     * Opens the screen with the slide-in entry animation, which mirrors the exit animation in
     * finish.
     */
    public static void startWithTransition(Activity activity) {
        Intent intent = new Intent(activity, MicPermissionActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out_full_screen_view);
    }

    /**
     * A grant is always stored. A denial is stored only when shouldShowRequestPermissionRationale
     * is false, which on Android follows a denial the user asked not to be shown again.
     */
    private boolean shouldSaveDecision(int permissionInResult) {
        return permissionInResult == PackageManager.PERMISSION_GRANTED
                || !new PermissionHelper().shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO);
    }
}
