package com.dortedex.acc.doorstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dortedex.acc.CameraOverviewActivity;
import com.dortedex.acc.R;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.doorstation.callhandling.DoorStationCall;
import com.dortedex.acc.doorstation.callhandling.DoorStationCallManager;
import com.dortedex.acc.helpers.AuthPrefsHelper;
import com.dortedex.acc.helpers.IntentHelper;
import com.dortedex.acc.host.ProgramHost;
import com.dortedex.acc.notifications.AxisFirebaseMessagingService;
import com.dortedex.lib.streaming.ui.VideoView;
import com.dortedex.stubs.device.DeviceKind;
import com.dortedex.stubs.device.DeviceStandIn;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * A door station stored in a site calls: its push message rings, the call screen opened from the
 * ringing notification shows its video, answers, opens the door and hangs up; Ignore declines. Its
 * site's overview shows the background-restriction dialog on a phone that restricts the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoorStationCallTest {
    private static final String SITE_PASSWORD = "secret";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built for each test; its constructor registers this application's content provider before
     * the site and camera are saved.
     */
    private final ProgramHost host = new ProgramHost();
    private DeviceStandIn door;
    private Site site;

    @Before
    public void storeDoorStationInSite() throws Exception {
        // Granted up front, so the app's checks for the microphone and for posting notifications
        // pass without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
        door = new DeviceStandIn(DeviceKind.DOOR_STATION).start();
        door.addUser("ACCAdmin", SITE_PASSWORD, "admin", "operator", "viewer");
        site = new Site("1700000000000", "Home", 1, Site.SyncStatus.SYNC_DISABLED);
        site.setCameraCount(1);
        // The rest of the setup links the camera to this site, so a failed save stops the test
        // here.
        assertTrue(site.save());
        MyAxisCamera.save(Collections.singletonList(new MyAxisCamera.Builder().localAddress("127.0.0.1")
                .localPort(door.getPort()).name("Front door").serialNumber(door.getSerial())
                .videoSourceIndex(0).site(site).build()));
        // Keyed by the site's provider id, the same id the overview test opens the site with.
        new AuthPrefsHelper(app).setSitePassword(site.getContentProviderId(), SITE_PASSWORD);
    }

    @After
    public void endCall() {
        // Abandoning the call clears the shared manager's current call, so the next test does not
        // start with this one still ringing.
        DoorStationCallManager.getInstance().abandonCall(app);
        door.stop();
    }

    @Test
    public void pushFromStoredDoorStationRingsWithIgnoreAndGoToApp() throws Exception {
        // The push alone creates the call; the notification comes from the service that the push
        // asks to start.
        Notification notification = ringingNotification(door.getSerial());

        DoorStationCall call = DoorStationCallManager.getInstance().getCurrentCall();
        assertEquals(DoorStationCall.CallState.RINGING, call.getState());
        // The notification's text is the stored camera name, not the serial.
        assertEquals("Front door", notification.extras.getString(Notification.EXTRA_TEXT));
        // Index 0 is Ignore and index 1 is Go to app; ignoreOnTheRingingNotification and
        // openCallScreen rely on this order.
        assertEquals("Ignore", notification.actions[0].title.toString());
        assertEquals("Go to app", notification.actions[1].title.toString());
        // The full-screen intent targets the call screen, so the screen can open without a tap.
        assertEquals(DoorStationCallActivity.class.getName(),
                shadowOf(notification.fullScreenIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void pushFromUnknownSerialRingsNothing() throws Exception {
        push("ACCC8E0D9999");

        // Neither a call nor a ringing service follows, so the push was dropped before any state
        // changed.
        assertNull(DoorStationCallManager.getInstance().getCurrentCall());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void goToAppShowsTheCallScreenWithTheDoorStationsVideo() throws Exception {
        DoorStationCallActivity screen = openCallScreen();
        VideoView video = screen.findViewById(R.id.door_station_texture_view);

        // Video arrives on the program's threads, so the test waits until the view has produced a
        // frame.
        waitFor(() -> video.getBitmap() != null);
        assertTrue(door.requestLog().stream().anyMatch(r -> r.contains("/axis-media/media.amp?")));
        assertFalse(screen.findViewById(R.id.door_station_snapshot_placeholder).isShown());
        assertEquals("Front door", this.<TextView>view(screen, R.id.door_station_calling_name).getText().toString());
        assertEquals(app.getString(R.string.door_station_call_status_incoming),
                this.<TextView>view(screen, R.id.door_station_call_status).getText().toString());
        // Opening the call screen asks the ringing service to stop.
        assertEquals("action_stop_service", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void answerStartsTheMicTransmissionToTheDoorStation() throws Exception {
        DoorStationCallActivity screen = openCallScreen();

        view(screen, R.id.btn_door_station_accept_call).performClick();

        waitFor(() -> door.audioBytesReceived() > 0);
        // Exactly one transmission: answering opens a single audio stream.
        assertEquals(1, door.audioTransmissions());
        assertEquals(DoorStationCall.CallState.ONGOING, screen.getCall().getState());
    }

    @Test
    public void openDoorPulsesTheDoorOutputPort() throws Exception {
        DoorStationCallActivity screen = openCallScreen();
        view(screen, R.id.btn_door_station_accept_call).performClick();
        View openDoor = screen.findViewById(R.id.btn_door_station_unlock_door);
        // The unlock button is waited on until it is shown and clickable after the answer.
        waitFor(() -> openDoor.isShown() && openDoor.isClickable());

        openDoor.performClick();

        waitFor(() -> !door.portActions().isEmpty());
        assertEquals(Collections.singletonList("2:/5000\\"), door.portActions());
    }

    @Test
    public void hangUpEndsTheCallAndClosesTheScreen() throws Exception {
        DoorStationCallActivity screen = openCallScreen();
        DoorStationCall call = screen.getCall();
        view(screen, R.id.btn_door_station_accept_call).performClick();
        waitFor(() -> door.audioBytesReceived() > 0);

        view(screen, R.id.btn_door_station_dismiss_call).performClick();

        // The state and the manager are checked right after the click, so hanging up ends the call
        // synchronously.
        assertEquals(DoorStationCall.CallState.ENDED, call.getState());
        assertNull(DoorStationCallManager.getInstance().getCurrentCall());
        // Only the call screen was started through the host, so an empty stack means that screen
        // finished.
        waitFor(() -> host.current() == null);
    }

    @Test
    public void ignoreOnTheRingingNotificationDeclinesTheCall() throws Exception {
        PendingIntent ignore = ringingNotification(door.getSerial()).actions[0].actionIntent;
        DoorStationCall call = DoorStationCallManager.getInstance().getCurrentCall();

        // Sends the Ignore action's intent; idling the main looper then lets what it triggers run.
        ignore.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(DoorStationCall.CallState.ENDED, call.getState());
        assertNull(DoorStationCallManager.getInstance().getCurrentCall());
        // Declining also stops the ringing service.
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("action_stop_service", stop.getAction());
    }

    @Test
    public void overviewOfABackgroundRestrictedAppShowsTheDialogWhoseSettingsOpensTheAppsSettings() {
        // Marks the app as background-restricted in the shadow ActivityManager before the overview
        // opens.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setBackgroundRestricted(true);
        // Opens the site with the id and password stored in setup; the host then starts the
        // activity that the program requested.
        new IntentHelper().startCameraOverviewActivity(app, site.getContentProviderId(), SITE_PASSWORD);
        waitFor(() -> host.current() instanceof CameraOverviewActivity);
        FragmentManager fragments = ((CameraOverviewActivity) host.current()).getSupportFragmentManager();
        // The dialog fragment is added after the overview starts, so the test waits for its tag.
        waitFor(() -> fragments.findFragmentByTag("background_execution_restricted_fragment_tag") != null);

        AlertDialog dialog = (AlertDialog) ((DialogFragment) fragments.findFragmentByTag("background_execution_restricted_fragment_tag")).getDialog();
        assertTrue(dialog.isShowing());
        // The positive button is Settings, which should start the system page for the app's
        // details.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    /**
     * Hands the door station's push message to the messaging service on a thread of its own, as
     * Firebase does.
     */
    private void push(String serial) throws InterruptedException {
        String message = "{\"payload\":{\"event\":{\"Source\":\"DoorStation\"},\"senderId\":\"" + serial
                + "\",\"ipAddress\":\"127.0.0.1\",\"eventType\":\"CallStateChangeInitiated\","
                + "\"timestamp\":\"2024-05-02T10:15:30Z\"}}";
        RemoteMessage remoteMessage = new RemoteMessage.Builder("door@fcm.example").addData("message", message).build();
        AxisFirebaseMessagingService service = Robolectric.buildService(AxisFirebaseMessagingService.class).create().get();
        // onMessageReceived runs off the main thread, as the class comment says. The join gives up
        // after 30 s instead of hanging, and the idle afterwards runs whatever the handler posted
        // to the main looper.
        Thread firebase = new Thread(() -> service.onMessageReceived(remoteMessage));
        firebase.start();
        firebase.join(30000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pushes, then starts the service the program asked for, as Android does, and gives its
     * foreground notification.
     */
    private Notification ringingNotification(String serial) throws Exception {
        push(serial);
        // Robolectric records the start request without starting anything, so the helper takes
        // that intent and starts the service itself.
        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull("no ringing service started", start);
        // create() and then startCommand(flags 0, startId 1) mirror the order in which Android
        // brings a started service up.
        DoorStationNotificationService service = Robolectric.buildService(DoorStationNotificationService.class, start)
                .create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        // Android refuses foreground types that the manifest does not declare for the service.
        int declared = app.getPackageManager().getServiceInfo(new ComponentName(app, DoorStationNotificationService.class), 0)
                .getForegroundServiceType();
        // The AND keeps only the used type bits that are also declared, so the check passes only
        // if every bit in use is declared. For example, used 0b0110 against declared 0b0010 gives
        // 0b0010, which is not 0b0110, and fails.
        assertEquals(service.getForegroundServiceType(), declared & service.getForegroundServiceType());
        return notification;
    }

    /**
     * Rings, then opens the call screen from the notification's "Go to app", as the host does.
     */
    private DoorStationCallActivity openCallScreen() throws Exception {
        // actions[1] is Go to app; its saved intent is started through the host, not for result,
        // as a tap on it would do.
        PendingIntent goToApp = ringingNotification(door.getSerial()).actions[1].actionIntent;
        return (DoorStationCallActivity) host.start(shadowOf(goToApp).getSavedIntent(), false);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(DoorStationCallActivity screen, int id) {
        // The cast to T is unchecked, so a wrong type shows up as a ClassCastException in the
        // caller. The view must also be on screen, not merely present in the layout.
        T view = screen.findViewById(id);
        assertTrue(view.isShown());
        return view;
    }

    private void waitFor(BooleanSupplier condition) {
        // Allows up to 200 steps of 50 ms, about 10 s of host and real time. It stops as soon as
        // the condition holds.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            host.pass(50);
        }
        // Re-checks the condition, so a timeout fails here rather than later in the test.
        assertTrue(condition.getAsBoolean());
    }
}
