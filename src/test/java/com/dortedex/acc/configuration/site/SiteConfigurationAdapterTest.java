package com.dortedex.acc.configuration.site;

import static com.dortedex.acc.configuration.ConfiguredSite.load;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.CameraListAdapter;
import com.dortedex.acc.configuration.ConfiguredSite;
import com.dortedex.acc.configuration.CursorLoaderListener;
import com.dortedex.acc.data.Site;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The site configuration screen's camera list, fed by the screen's loaders after the camera's
 * configuration was read at login.
 */
@RunWith(RobolectricTestRunner.class)
public class SiteConfigurationAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ConfiguredSite site;

    @Before
    public void setUp() throws Exception {
        site = new ConfiguredSite("Home", Site.SyncStatus.IN_SYNC);
    }

    @After
    public void tearDown() {
        site.close();
    }

    @Test
    public void listsTheSitesCamerasWithTheirRecordingStatus() throws Exception {
        site.installRecordingRules(true, false);
        site.readCameraConfiguration();

        SiteConfigurationAdapter adapter = new SiteConfigurationAdapter(context);
        CursorLoaderListener loaders = new CursorLoaderListener(context, adapter);
        Bundle args = new Bundle();
        args.putLong(CursorLoaderListener.SITE_BASE_COLUMN_ID_ARGUMENT, site.siteId);
        load(loaders, CursorLoaderListener.ALL_CAMERAS_FOR_SITE_LOADER, args);
        load(loaders, CursorLoaderListener.ALL_CAMERAS_PARAMETER_LOADER, args);
        assertEquals(1, adapter.getItemCount());

        CameraListAdapter.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals("Entrance", ((TextView) row.itemView.findViewById(R.id.config_camera_name)).getText().toString());
        assertEquals("Motion recording: On",
                ((TextView) row.itemView.findViewById(R.id.motion_setting_label)).getText().toString());
        assertEquals("Continuous recording: Off",
                ((TextView) row.itemView.findViewById(R.id.continuous_setting_label)).getText().toString());
        assertEquals(View.GONE, row.itemView.findViewById(R.id.config_camera_checkbox).getVisibility());
        assertEquals(site.cameraId, adapter.getItemId(0));
    }
}
