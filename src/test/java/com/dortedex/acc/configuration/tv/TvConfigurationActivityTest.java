package com.dortedex.acc.configuration.tv;

import static com.dortedex.acc.configuration.ConfiguredSite.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.ConfiguredSite;
import com.dortedex.acc.configuration.TvConfiguration;
import com.dortedex.acc.configuration.WebServer;
import com.dortedex.acc.configuration.discovery.BonjourConnectionInfo;
import com.dortedex.acc.data.Site;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.jmdns.ServiceInfo;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
public class TvConfigurationActivityTest {
    private final List<TvConfiguration> received = Collections.synchronizedList(new ArrayList<>());
    private WebServer tv;
    private ConfiguredSite site;

    /** The TV's own web server on its port, having found the given cameras. */
    private void startTv(String... serials) throws Exception {
        tv = new WebServer(1999);
        List<BonjourConnectionInfo> found = new ArrayList<>();
        for (String serial : serials) {
            Map<String, String> txt = Collections.singletonMap("macaddress", serial.toLowerCase());
            found.add(new BonjourConnectionInfo(ServiceInfo.create("_axis-video._tcp.local.", serial, 80, 0, 0, txt)));
        }
        tv.setDeviceList(found);
        tv.setOnConfigurationReceivedListener(received::add);
        tv.start();
    }

    @Before
    public void setUp() throws Exception {
        site = new ConfiguredSite("Home", Site.SyncStatus.IN_SYNC);
    }

    @After
    public void tearDown() {
        if (tv != null) {
            tv.stop();
        }
        site.close();
    }

    private ActivityController<TvConfigurationActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TvConfigurationActivity.class)
                .putExtra("tvAddress", "127.0.0.1").putExtra("site_id", site.siteId).setType("text/plain");
        return Robolectric.buildActivity(TvConfigurationActivity.class, intent).setup();
    }

    @Test
    public void sendsTheChosenCameraWithANewViewerUserToTheTv() throws Exception {
        startTv(site.device.getSerial());
        ActivityController<TvConfigurationActivity> controller = open();
        TvConfigurationActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        await(() -> list.getChildCount() == 1);

        list.getChildAt(0).performClick();
        View send = activity.findViewById(R.id.send_devices_to_tv_fab);
        await(() -> send.getVisibility() == View.VISIBLE);
        send.performClick();
        await(() -> !received.isEmpty() && activity.getFragmentManager().findFragmentByTag("TV_DIALOG") != null);

        TvConfiguration configuration = received.get(0);
        assertTrue(configuration.username.matches("tv[0-9A-F]{12}"));
        assertEquals(configuration.password, site.device.users().get(configuration.username));
        assertEquals(Arrays.asList("users", "viewer"), site.device.userGroups(configuration.username));
        assertEquals(1, configuration.devices.size());
        TvConfiguration.TvConfigurationDevice device = configuration.devices.get(0);
        assertEquals(site.device.getSerial(), device.serialNumber);
        assertEquals("127.0.0.1", device.address);
        assertEquals(site.device.getPort(), (int) device.port);
        assertNull(device.isTunnelDevice);
        assertEquals(1, device.videoSources.size());
        assertEquals(0, (int) device.videoSources.get(0).id);
        assertEquals("Entrance", device.videoSources.get(0).name);
        assertEquals("ACC_High", device.videoSources.get(0).streamProfileName);
        controller.pause().stop().destroy();
    }

    @Test
    public void aTvThatFoundNoCamerasGetsADialogWhoseOkClosesTheScreen() throws Exception {
        startTv();
        ActivityController<TvConfigurationActivity> controller = open();
        TvConfigurationActivity activity = controller.get();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("tv_config_no_cameras") != null);

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tv_config_no_cameras");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(activity::isFinishing);
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildCount());
        controller.pause().stop().destroy();
    }
}
