/*
 * Shows the background-restriction dialog on a bare AppCompatActivity through
 * BGExecutionPermissionHelper and clicks its buttons. Going by the assertions, the negative button
 * is Got it and the positive one is Settings. A decision is kept in BGExecutionPreferences only
 * when the checkbox is ticked at the moment Got it is pressed.
 */
package com.dortedex.acc.doorstation.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.dortedex.acc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The background-restriction dialog: Settings opens the app's settings; "Got it" with "Don't show
 * again" ticked keeps the decision.
 */
@RunWith(RobolectricTestRunner.class)
public class BGExecutionPermissionHelperTest {

    @Test
    public void gotItWithDontShowAgainKeepsTheDecisionAndSettingsOpensAppSettings() {
        // A plain AppCompatActivity is enough, because the helper uses only its fragment manager
        // and the app's settings.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        AlertDialog dialog = show(activity);
        ((CheckBox) dialog.findViewById(com.dortedex.lib.ui.R.id.two_buttons_dialog_checkbox)).setChecked(true);
        // Got it pressed with the box ticked; idling lets the dialog's click handling run before
        // the preference is read.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new BGExecutionPreferences(activity).isDecisionMade());

        // A second dialog on the same activity: Settings starts an activity rather than recording
        // anything.
        show(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data URI names this package, so the settings page opens for this app.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void gotItOnALaterDialogLeftUntickedKeepsNoDecision() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        AlertDialog first = show(activity);
        ((CheckBox) first.findViewById(com.dortedex.lib.ui.R.id.two_buttons_dialog_checkbox)).setChecked(true);
        // Ticking the box and then pressing Settings records no decision.
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        show(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no tick when Got it is pressed, nothing is kept, even though an earlier dialog had
        // the box ticked.
        assertFalse(new BGExecutionPreferences(activity).isDecisionMade());
    }

    private static AlertDialog show(AppCompatActivity activity) {
        new BGExecutionPermissionHelper(activity).showBgExecutionRestrictedDialog();
        // Idling commits the fragment transaction, so the tag lookup below finds the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("background_execution_restricted_fragment_tag");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        // The title check confirms that the fragment under the tag is this dialog.
        assertEquals(activity.getString(R.string.door_station_bg_execution_restriction_title),
                ((android.widget.TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        return dialog;
    }
}
