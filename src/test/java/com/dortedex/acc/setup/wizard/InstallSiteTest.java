/*
 * Runs InstallSiteActivity bound to a Robolectric-built InstallService over a camera and a door
 * station, waits until its continue button is enabled, then checks each device's configuration,
 * the saved Site and its cameras, the door station's notification registrations and the activity's
 * result. The test signs in through a CloudStandIn wired to a NotificationServerStandIn, sets the
 * phone's DHCP DNS server, hands the activity the chosen devices as extras, routes its bind to the
 * service, and then delivers the start intent the activity issued. tearDown stops every device,
 * the cloud and the notification server.
 */
package com.dortedex.acc.setup.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dortedex.acc.R;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.device.producttype.ProductType;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.helpers.AuthPrefsHelper;
import com.dortedex.acc.setup.installation.InstallService;
import com.dortedex.acc.setup.vmd.VmdType;
import com.dortedex.acc.setup.wizard.data.DeviceInfo;
import com.dortedex.acc.setup.wizard.data.SetupDeviceConfiguration;
import com.dortedex.acc.setup.wizard.data.UiStorageInfo;
import com.dortedex.acc.setup.wizard.data.VideoSourceInfo;
import com.dortedex.lib.data.Version;
import com.dortedex.stubs.cloud.CloudStandIn;
import com.dortedex.stubs.device.DeviceKind;
import com.dortedex.stubs.device.DeviceStandIn;
import com.dortedex.stubs.notification.NotificationServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The install screen with the installation service, as the hub starts it with the camera and the
 * door station the cameras step handed back, for a signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallSiteTest {
    /**
     * Sent to the activity as installSitePassword and expected back as each device's ACCAdmin
     * password and as the result's password extra.
     */
    private static final String SITE_PASSWORD = "s1tePw";
    /**
     * Filled by camera() in creation order, so tearDown stops each device and cameras.get(0) and
     * get(1) match the saved cameras' ports below.
     */
    private final List<DeviceStandIn> cameras = new ArrayList<>();
    private final NotificationServerStandIn notifications = new NotificationServerStandIn();
    /**
     * The cloud is given the notification server, which the test later reads for the door
     * station's registrations and subscriptions.
     */
    private final CloudStandIn cloud = new CloudStandIn().notifications(notifications);

    @After
    public void tearDown() {
        cameras.forEach(DeviceStandIn::stop);
        cloud.stop();
        notifications.stop();
    }

    /** A new camera or door station: no ACC stream profiles yet, no name servers, the default root password. */
    private DeviceStandIn camera(DeviceKind kind, String serial) throws Exception {
        // Without the two ACC stream profiles, their presence after the run shows that the
        // installation created them with the expected resolutions.
        DeviceStandIn camera = new DeviceStandIn(kind).serial(serial).removeStreamProfile("ACC_Low").removeStreamProfile("ACC_High");
        // The name server is emptied before start, so the DNS server checked later can only come
        // from the phone's DHCP information.
        camera.params().set("Network.Resolver.NameServer1", "");
        camera.start();
        cameras.add(camera);
        return camera;
    }

    /** The camera as the cameras step hands it back: logged in, its one source chosen, its SD card found. */
    private static SetupDeviceConfiguration chosen(DeviceStandIn camera) {
        // The one source is marked chosen and the SD disk added, as the cameras step would leave
        // it, so the installation records to the SD card.
        VideoSourceInfo source = new VideoSourceInfo(0, "Camera 1", true);
        // The product type follows the device kind, so the door station goes through the
        // door-station path of the installation.
        DeviceInfo info = new DeviceInfo.Builder()
                .address(new InetSocketAddress(DeviceStandIn.HOST, camera.getPort()))
                .credentials(new PasswordAuthentication("root", "pass".toCharArray()))
                .serialNumber(camera.getSerial()).modelName(camera.getModel())
                .firmwareVersion(Version.fromString("9.80.1")).bestSupportedVmd(VmdType.VMD3)
                .isCameraOrientationSet(true)
                .productType(camera.getKind() == DeviceKind.DOOR_STATION ? ProductType.DOOR_STATION : ProductType.CAMERA)
                .connectionStatus(ConnectionStatus.CONNECTED).addVideoSource(source)
                .nbrOfVideoSources(1).nbrOfViews(1).build();
        SetupDeviceConfiguration configuration = new SetupDeviceConfiguration(info);
        configuration.selectVideoSource(source);
        configuration.addStorageInfo(UiStorageInfo.createSdStorageInfo("SD_DISK"));
        return configuration;
    }

    @Test
    public void installRunsEveryStepOnBothCamerasAndSavesTheSiteAddedWithThem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A signed-in user: the door station's call events go to the cloud's notification server.
        notifications.start(0);
        // The cloud is started here; the first two elements of the token it grants are what
        // setAccessToken takes.
        String[] token = cloud.start().grantAccessToken("owner");
        new AuthPrefsHelper().setAccessToken(token[0], token[1]);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.dns1 = 0x0100000a; // 10.0.0.1, as the phone's Wi-Fi gives it
        // The shadow WifiManager returns this DhcpInfo, and its dns1 later shows up as
        // Network.DNSServer1 on both devices.
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        ArrayList<SetupDeviceConfiguration> devices = new ArrayList<>();
        devices.add(chosen(camera(DeviceKind.CAMERA, "ACCC8E10B001")));
        devices.add(chosen(camera(DeviceKind.DOOR_STATION, "ACCC8E10B002")));

        // The host runs the installation service: the screen binds to it and starts it.
        ServiceController<InstallService> service = Robolectric.buildService(InstallService.class).create();
        // Binding to InstallService now returns the binder from the real service object created
        // above, so the activity talks to that instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, InstallService.class), service.get().onBind(new Intent()));
        Intent intent = new Intent(context, InstallSiteActivity.class)
                .putParcelableArrayListExtra("installSiteDevices", devices)
                .putExtra("installSiteName", "Summer house").putExtra("installSitePassword", SITE_PASSWORD);
        // setup() takes the activity through create, start and resume, during which it binds to
        // the service and starts it.
        Activity activity = Robolectric.buildActivity(InstallSiteActivity.class, intent)
                .setup().get();
        // The intent the activity started is delivered to the service's onStartCommand with flags
        // 0 and start id 1; without this step the installation never begins.
        service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 1);

        long deadline = System.currentTimeMillis() + 120_000;
        // Polls every 100 ms and advances the main looper by the same 100 ms until continue is
        // enabled, which marks the end of the installation, failing after 120 s.
        while (!activity.findViewById(R.id.btn_continue).isEnabled()) {
            if (System.currentTimeMillis() > deadline) {
                fail("The installation did not end");
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        // Each camera's row shows it completed.
        ListView rows = activity.findViewById(R.id.install_site_list_view);
        // Two rows, one per device; the subtitle check covers only the rows the list has laid out
        // as children.
        assertEquals(2, rows.getAdapter().getCount());
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertEquals(context.getString(R.string.setup_wizard_install_site_completed),
                    ((TextView) rows.getChildAt(i).findViewById(R.id.install_item_subtitle)).getText().toString());
        }
        for (DeviceStandIn camera : cameras) {
            // Both devices get the same result: the two stream profiles at their resolutions,
            // exactly three recording rules with bare names because each has one source, ACCAdmin
            // with the site password, an app-written POSIX zone, NTP time, and the DHCP DNS server
            // with DHCP name servers turned off.
            assertTrue(camera.streamProfileParameters("ACC_Low").contains("resolution=640x360"));
            assertTrue(camera.streamProfileParameters("ACC_High").contains("resolution=1920x1080"));
            Set<String> rules = new HashSet<>();
            camera.actions().rules().forEach(rule -> rules.add(rule.name));
            assertEquals(Set.of("ACC_Motion", "ACC_Continuous", "ACC_Low"), rules);
            assertEquals(SITE_PASSWORD, camera.users().get("ACCAdmin"));
            assertTrue(camera.params().get("Time.POSIXTimeZone").startsWith("ACC"));
            assertEquals("ntp.dortedex.com", camera.params().get("Time.NTP.Server"));
            assertEquals("NTP", camera.params().get("Time.SyncSource"));
            assertEquals("10.0.0.1", camera.params().get("Network.DNSServer1"));
            assertEquals("no", camera.params().get("Network.Resolver.ObtainFromDHCP"));
        }

        // The site is saved to be synced (ADDED), with both cameras.
        List<Site> sites = Site.getAll();
        // Exactly one site, the one named in the intent, marked ADDED so it will be synced.
        assertEquals(1, sites.size());
        Site site = sites.get(0);
        assertEquals("Summer house", site.getName());
        assertEquals(Site.SyncStatus.ADDED, site.getSyncStatus());
        Set<String> saved = new HashSet<>();
        for (MyAxisCamera camera : MyAxisCamera.getAll(site)) {
            saved.add(camera.getSerialNumber() + "@" + camera.getManualAddress() + ":" + camera.getManualPort());
        }
        assertEquals(Set.of("ACCC8E10B001@127.0.0.1:" + cameras.get(0).getPort(),
                "ACCC8E10B002@127.0.0.1:" + cameras.get(1).getPort()), saved);

        // Only the door station registers, with these three call events; since the sets must be
        // equal, the camera contributes no device and no subscription.
        Set<String> doorEvents = Set.of("ACCC8E10B002:CallStateChangeInitiated", "ACCC8E10B002:CallStateChangeAcceptedByRemote",
                "ACCC8E10B002:CallStateChangeNoAnswer");
        // Each registered device's toString is expected in the form serial:event.
        assertEquals(doorEvents, notifications.devices().stream().map(Object::toString).collect(Collectors.toSet()));
        assertEquals(doorEvents, notifications.subscriptions().stream().map(s -> s.senderId + ":" + s.eventType).collect(Collectors.toSet()));

        // Continue finishes the activity with RESULT_OK, the site password and a non-empty site
        // id.
        activity.findViewById(R.id.btn_continue).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(SITE_PASSWORD, shadowOf(activity).getResultIntent().getStringExtra("password"));
        assertFalse(shadowOf(activity).getResultIntent().getStringExtra("siteId").isEmpty());
    }
}
