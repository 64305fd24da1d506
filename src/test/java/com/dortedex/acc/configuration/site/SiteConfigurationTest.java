/*
 * Drives the site configuration screen under Robolectric through the ConfiguredSite helper and a
 * ProgramHost that runs the activities. Each test works with a site named "Home" that starts in
 * sync. One test checks the camera list, one renames the site through the name screen, and one
 * deletes the site row while the screen shows. The tests use host.pass and passUntil on a
 * condition so that assertions see the screen after its asynchronous loads.
 */
package com.dortedex.acc.configuration.site;

import static com.dortedex.acc.configuration.ConfiguredSite.passUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentUris;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.ConfiguredSite;
import com.dortedex.acc.configuration.site.name.SiteNameConfigurationActivity;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.database.Contract;
import com.dortedex.acc.host.ProgramHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The site configuration screen, opened as the camera overview's configuration menu opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
public class SiteConfigurationTest {
    /**
     * There is one host per test instance, and tearDown closes everything opened through it.
     */
    private final ProgramHost host = new ProgramHost();
    private ConfiguredSite site;

    @Before
    public void setUp() throws Exception {
        // The site starts IN_SYNC so the rename test can see its status change to MODIFIED.
        site = new ConfiguredSite("Home", Site.SyncStatus.IN_SYNC);
    }

    @After
    public void tearDown() {
        // Activities opened on the host are closed before the site itself.
        ConfiguredSite.closeAll(host);
        site.close();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheSitesCamerasWithTheRecordingStatusReadAtLogin() throws Exception {
        // Motion on and continuous off, as the row labels "Motion recording: On" and "Continuous
        // recording: Off" then show.
        site.installRecordingRules(true, false);
        Activity screen = site.openConfiguration(host);

        View row = ((androidx.recyclerview.widget.RecyclerView) screen.findViewById(R.id.conf_camera_list_view)).getChildAt(0);
        assertEquals("Entrance", text(row, R.id.config_camera_name));
        assertEquals("Motion recording: On", text(row, R.id.motion_setting_label));
        assertEquals("Continuous recording: Off", text(row, R.id.continuous_setting_label));
        // The selection checkbox is hidden in this list, so a row only reports settings.
        assertEquals(View.GONE, row.findViewById(R.id.config_camera_checkbox).getVisibility());
    }

    @Test
    public void renamedSiteIsStoredAndMarkedForSync() throws Exception {
        Activity screen = site.openConfiguration(host);
        // Clicking the name row opens the name screen, and passUntil continues until that activity
        // is current before its views are read.
        screen.findViewById(R.id.site_name_container).performClick();
        passUntil(host, () -> host.current() instanceof SiteNameConfigurationActivity);
        EditText name = host.current().findViewById(R.id.site_name_edit_text);
        View save = host.current().findViewById(R.id.positive_bottom_button);
        assertEquals("Home", name.getText().toString());
        // Save starts disabled because the field still holds the stored name "Home".
        assertFalse(save.isEnabled());

        name.setText("Summer house");
        // Passing time on the host lets the text change reach the name screen before the save
        // button is checked.
        host.pass(100);
        assertTrue(save.isEnabled());
        save.performClick();

        // The shown site name is the first child of the name container.
        TextView shownName = (TextView) ((android.view.ViewGroup) screen.findViewById(R.id.site_name_container)).getChildAt(0);
        // The test waits both for the return to the configuration screen and for its name to
        // refresh, since the stored change arrives later.
        passUntil(host, () -> host.current() == screen && "Summer house".equals(shownName.getText().toString()));
        Site stored = Site.get(site.site.getContentProviderId());
        assertEquals("Summer house", stored.getName());
        // Renaming a site that was IN_SYNC marks it MODIFIED so it is synced again.
        assertEquals(Site.SyncStatus.MODIFIED, stored.getSyncStatus());
    }

    @Test
    public void siteRemovedWhileItsConfigurationShowsLeavesTheNameEmpty() throws Exception {
        Activity screen = site.openConfiguration(host);
        TextView shownName = (TextView) ((android.view.ViewGroup) screen.findViewById(R.id.site_name_container)).getChildAt(0);
        assertEquals("Home", shownName.getText().toString());

        // Deleting through the content resolver removes exactly one row. The screen's loader then
        // clears the shown name, and the screen stays current.
        assertEquals(1, ConfiguredSite.resolver().delete(ContentUris.withAppendedId(Contract.SITE.CONTENT_URI, site.siteId), null, null));
        passUntil(host, () -> shownName.getText().toString().isEmpty());
        assertEquals(screen, host.current());
    }
}
