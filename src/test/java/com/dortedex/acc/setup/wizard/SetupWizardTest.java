/*
 * Follows the setup wizard from its promotion screen through the hub to the site step and back,
 * with ProgramHost starting activities and letting time pass between them. Closing the promotion
 * leads to SetupWizardActivity, whose install button is disabled and whose cameras row uses the
 * disabled title colour. Finishing the site step returns to the same hub instance, which shows the
 * site name under the first row and recolours the cameras row. The cameras row then starts
 * SetupDevicesActivity with the site password as an extra.
 */
package com.dortedex.acc.setup.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dortedex.acc.R;
import com.dortedex.acc.host.ProgramHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The promotion screen hands over to the wizard's hub, whose site step fills in the site and opens
 * the cameras step with the site password.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupWizardTest {
    @Test
    public void promotionCloseOpensTheWizardWhoseSiteStepEnablesTheCamerasStep() {
        ProgramHost host = new ProgramHost();
        Activity promotion = host.start(new Intent(RuntimeEnvironment.getApplication(), AC4PromotionActivity.class), false);
        ((Toolbar) promotion.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_close, 0);
        // Letting 200 ms pass gives the close action time to bring up the hub before
        // host.current() is read.
        host.pass(200);
        Activity hub = host.current();
        assertEquals(SetupWizardActivity.class, hub.getClass());
        assertFalse(hub.findViewById(R.id.btn_install).isEnabled());

        ExpandableListView steps = hub.findViewById(R.id.setup_list_view);
        // Group 1 is the cameras step. Its packed group position is converted to a flat list
        // position so that getChildAt can find its row view; group 0, the site step, is child 0.
        int camerasRow = steps.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1));
        assertEquals(hub.getColor(R.color.setup_row_title_text_color_disabled), camerasTitle(steps, camerasRow).getCurrentTextColor());
        // Clicking the first row opens the site step as a separate activity.
        steps.performItemClick(steps.getChildAt(0), 0, 0);
        host.pass(200);
        Activity site = host.current();
        assertEquals(SetupSiteActivity.class, site.getClass());
        ((EditText) site.findViewById(R.id.edit_name)).setText("Summer house");
        ((EditText) site.findViewById(R.id.edit_site_password)).setText("s1tePw");
        ((EditText) site.findViewById(R.id.edit_site_confirm_password)).setText("s1tePw");
        site.findViewById(R.id.btn_continue).performClick();
        host.pass(200);

        // The hub is the same object as before, so the steps list captured earlier is still its
        // live view and can be read again below.
        assertEquals(hub, host.current());
        TextView siteRow = steps.getChildAt(0).findViewById(R.id.setup_row_sub_title);
        assertEquals("Summer house", siteRow.getText().toString());
        // The cameras step is open now; it gets the site password to log in with.
        assertEquals(hub.getColor(R.color.setup_primary_text_color), camerasTitle(steps, camerasRow).getCurrentTextColor());
        steps.performItemClick(steps.getChildAt(camerasRow), camerasRow, 0);
        // peekNextStartedActivity reads the intent the cameras row started without removing it
        // from Robolectric's queue.
        Intent cameras = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(SetupDevicesActivity.class.getName(), cameras.getComponent().getClassName());
        assertEquals("s1tePw", cameras.getStringExtra("password"));
    }

    /**
     * Finds the title text of the cameras row. camerasRow must be the flat position of a row that
     * is currently laid out, because getChildAt returns null otherwise.
     */
    private static TextView camerasTitle(ExpandableListView steps, int camerasRow) {
        return steps.getChildAt(camerasRow).findViewById(R.id.setup_row_title);
    }
}
