/*
 * Checks the microphone explanation screen: its button requests only RECORD_AUDIO, and a granted
 * result is recorded in MicPermissionPreferences and finishes the activity.
 */
package com.dortedex.acc.doorstation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.dortedex.acc.R;
import com.dortedex.acc.doorstation.permission.MicPermissionPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MicPermissionActivityTest {

    @Test
    public void gotItAsksForTheMicrophoneAndKeepsTheGrantedDecision() {
        MicPermissionActivity activity = Robolectric.buildActivity(MicPermissionActivity.class).setup().get();

        activity.findViewById(R.id.mic_permission_got_it_button).performClick();
        // Robolectric records the request instead of showing the system dialog, so the test reads
        // it back here.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);

        // Answers with the recorded request code and permissions, as Android would after the user
        // grants access.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(new MicPermissionPreferences(activity).isPermissionDecisionMade());
        assertTrue(activity.isFinishing());
    }
}
