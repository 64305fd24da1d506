/*
 * Checks under Robolectric, on a portrait 411 by 891 dp screen, that clicking the debug screen's
 * crash button throws a RuntimeException with the message "Forced crash".
 */
package com.dortedex.acc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
public class DebugActivityTest {

    @Test
    public void theCrashButtonCrashesTheApp() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // findViewById.
        DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
        Button crashButton = activity.findViewById(R.id.crash_button);

        RuntimeException crash = assertThrows(RuntimeException.class, crashButton::performClick);
        assertEquals("Forced crash", crash.getMessage());
    }
}
