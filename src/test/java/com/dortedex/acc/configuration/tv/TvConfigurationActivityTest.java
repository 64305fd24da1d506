package com.dortedex.acc.configuration.tv;

import static com.dortedex.acc.configuration.ConfiguredSite.await;
import static com.dortedex.acc.configuration.ConfiguredSite.passUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.ConfigurationActivity;
import com.dortedex.acc.configuration.ConfigurationUtils;
import com.dortedex.acc.configuration.ConfiguredSite;
import com.dortedex.acc.configuration.TvConfiguration;
import com.dortedex.acc.configuration.WebServer;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.host.ProgramHost;
import com.dortedex.stubs.device.DeviceStandIn;
import com.dortedex.stubs.keystore.AndroidKeyStoreProvider;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

/** Sending cameras to a TV from the site's configuration, with the program's own TV face as the TV. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
public class TvConfigurationActivityTest {
    private final ProgramHost host = new ProgramHost();
    private ConfiguredSite site;
    private ActivityController<ConfigurationActivity> tvFace;
    private JmDNS tvHost;
    private WebServer tv;

    @After
    public void tearDown() throws Exception {
        ConfiguredSite.closeAll(host);
        if (tvFace != null) {
            tvFace.pause().stop().destroy();
        }
        if (tvHost != null) {
            tvHost.close();
        }
        if (tv != null) {
            tv.stop();
        }
        site.close();
    }

    /** Opens the TV face's pairing screen and plays the TV host's part: its NSD announcement goes out on loopback. */
    private ConfigurationActivity startTvFace() throws Exception {
        tvHost = JmDNS.create(InetAddress.getLoopbackAddress(), "tv-host");
        // The camera is on the network before the TV looks for it.
        CountDownLatch seen = new CountDownLatch(1);
        tvHost.addServiceListener(DeviceStandIn.SERVICE_TYPE, new ServiceListener() {
            @Override
            public void serviceAdded(ServiceEvent event) {
                tvHost.requestServiceInfo(event.getType(), event.getName());
            }

            @Override
            public void serviceRemoved(ServiceEvent event) {
            }

            @Override
            public void serviceResolved(ServiceEvent event) {
                if (event.getName().equals(site.device.getServiceName())) {
                    seen.countDown();
                }
            }
        });
        assertTrue(seen.await(30, TimeUnit.SECONDS));
        tvFace = Robolectric.buildActivity(ConfigurationActivity.class).setup();
        Object announcer = field(field(tvFace.get(), "configurationModel"), "announcer");
        NsdManager nsd = (NsdManager) RuntimeEnvironment.getApplication().getSystemService(Context.NSD_SERVICE);
        NsdServiceInfo announced = shadowOf(nsd).getRegisteredServiceInfo((NsdManager.RegistrationListener) field(announcer, "listener"));
        tvHost.registerService(ServiceInfo.create(announced.getServiceType() + ".local.", announced.getServiceName(),
                announced.getPort(), ""));
        return tvFace.get();
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static boolean discoveryCompleted(Activity screen) {
        try {
            return (Boolean) field(screen, "hasCompletedDiscovery");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String cameraList() {
        try (InputStream in = new URL("http://127.0.0.1:1999/cameralist").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    @Test
    public void addTvSendsTheChosenCameraWithANewViewerUserAndTheTvShowsIt() throws Exception {
        AndroidKeyStoreProvider.install();
        site = new ConfiguredSite("Home", Site.SyncStatus.IN_SYNC, true);
        ConfigurationActivity tv = startTvFace();
        passUntil(host, () -> cameraList().contains(site.device.getSerial()));

        // The screen looks for TVs for 1.5 s once open; on a busy machine the TV may answer later,
        // and the user opens the screen again.
        FloatingActionButton addTv = null;
        for (int attempt = 0; attempt < 3 && (addTv == null || !addTv.isShown()); attempt++) {
            if (addTv != null) {
                host.current().finish();
                host.pass(200);
            }
            Activity screen = site.openConfiguration(host);
            passUntil(host, () -> discoveryCompleted(screen));
            host.pass(200);
            addTv = screen.findViewById(R.id.add_tv_fab);
        }
        assertTrue(addTv.isShown());
        addTv.performClick();
        host.pass(100);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Build.MODEL, choice.getListView().getAdapter().getItem(0).toString());
        choice.getListView().performItemClick(null, 0, 0);
        passUntil(host, () -> host.current() instanceof TvConfigurationActivity);

        // The screen lists the site's cameras that the TV sees.
        RecyclerView list = host.current().findViewById(R.id.recyclerView);
        passUntil(host, () -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        View send = host.current().findViewById(R.id.send_devices_to_tv_fab);
        passUntil(host, send::isShown);
        send.performClick();
        ListView summary = tv.findViewById(R.id.list_view_config_summary);
        passUntil(host, () -> tv.findViewById(R.id.layout_config_summary).isShown() && summary.getAdapter().getCount() == 1);
        assertEquals("Entrance", summary.getAdapter().getItem(0));

        tv.getConfigButtonAccept().performClick();
        passUntil(host, tv::isFinishing);
        TvConfiguration configuration = new ConfigurationUtils(tv).restoreConfiguration();
        assertTrue(configuration.username.matches("tv[0-9A-F]{12}"));
        assertEquals(configuration.password, site.device.users().get(configuration.username));
        assertEquals(Arrays.asList("users", "viewer"), site.device.userGroups(configuration.username));
        TvConfiguration.TvConfigurationDevice device = configuration.devices.get(0);
        assertEquals(site.device.getSerial(), device.serialNumber);
        assertEquals("127.0.0.1", device.address);
        assertEquals(site.device.getPort(), (int) device.port);
        assertEquals("ACC_High", device.videoSources.get(0).streamProfileName);
    }

    @Test
    public void aTvThatFoundNoCamerasGetsADialogWhoseOkClosesTheScreen() throws Exception {
        site = new ConfiguredSite("Home", Site.SyncStatus.IN_SYNC);
        tv = new WebServer(1999);
        tv.setDeviceList(Collections.emptyList());
        tv.start();
        noCamerasDialogClosesTheScreen();
    }

    @Test
    public void aTvThatCantBeReachedGetsTheSameDialog() throws Exception {
        site = new ConfiguredSite("Home", Site.SyncStatus.IN_SYNC);
        noCamerasDialogClosesTheScreen();
    }

    private void noCamerasDialogClosesTheScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TvConfigurationActivity.class)
                .putExtra("tvAddress", "127.0.0.1").putExtra("site_id", site.siteId).setType("text/plain");
        ActivityController<TvConfigurationActivity> controller = Robolectric.buildActivity(TvConfigurationActivity.class, intent).setup();
        TvConfigurationActivity activity = controller.get();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("tv_config_no_cameras") != null);

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tv_config_no_cameras");
        ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(activity::isFinishing);
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildCount());
        controller.pause().stop().destroy();
    }
}
