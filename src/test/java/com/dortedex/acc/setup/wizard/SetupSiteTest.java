/*
 * Drives the wizard's site step through Robolectric. Each test starts SetupSiteActivity with empty
 * siteName, password and confirmPassword extras, types into the name and two password fields, and
 * idles the main looper before reading the Continue button's enabled state. The first test also
 * clicks Continue and checks that the activity finishes with RESULT_OK and hands back the typed
 * name and password.
 */
package com.dortedex.acc.setup.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.dortedex.acc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The wizard's site step, started as the hub starts it (with the values it holds so far).
 */
@RunWith(RobolectricTestRunner.class)
public class SetupSiteTest {

    @Test
    public void aNameAndMatchingPasswordsEnableContinueMismatchedKeepItDisabled() {
        // All three extras start empty, so the step opens with nothing entered and Continue is
        // expected to start disabled.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetupSiteActivity.class)
                .putExtra("siteName", "").putExtra("password", "").putExtra("confirmPassword", "");
        SetupSiteActivity activity = Robolectric.buildActivity(SetupSiteActivity.class, intent).setup().get();
        Button continueButton = activity.findViewById(R.id.btn_continue);
        assertFalse(continueButton.isEnabled());

        ((EditText) activity.findViewById(R.id.edit_name)).setText("Summer house ");
        ((EditText) activity.findViewById(R.id.edit_site_password)).setText("s1tePw");
        ((EditText) activity.findViewById(R.id.edit_site_confirm_password)).setText("s1tePx");
        // The looper is idled before each check so that anything the text changes posted to the
        // main thread has run before the button is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(continueButton.isEnabled());

        ((EditText) activity.findViewById(R.id.edit_site_confirm_password)).setText("s1tePw");
        // With the confirmation now equal to the password ("s1tePw" on both fields) and a name
        // present, Continue turns enabled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(continueButton.isEnabled());

        continueButton.performClick();
        // Continue both closes the step and sets the result that the hub receives.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The name was typed as "Summer house " with a trailing space and comes back as "Summer
        // house", so the result carries the trimmed name; the password comes back exactly as
        // typed.
        assertEquals("Summer house", result.getStringExtra("siteName"));
        assertEquals("s1tePw", result.getStringExtra("password"));
    }

    @Test
    public void aPasswordWithoutItsConfirmationKeepsContinueDisabled() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetupSiteActivity.class)
                .putExtra("siteName", "").putExtra("password", "").putExtra("confirmPassword", "");
        SetupSiteActivity activity = Robolectric.buildActivity(SetupSiteActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.edit_name)).setText("Summer house");
        ((EditText) activity.findViewById(R.id.edit_site_password)).setText("s1tePw");
        shadowOf(Looper.getMainLooper()).idle();
        // A name and a password with an empty confirmation field still leave Continue disabled.
        assertFalse(activity.findViewById(R.id.btn_continue).isEnabled());
    }
}
