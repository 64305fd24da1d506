/*
 * Sets up one stored site whose single camera is a DeviceStandIn on loopback with an ACCAdmin
 * user. It writes the site, camera, runtime, stream profile and site password records that the app
 * reads for a logged-in administrator. Tests build it first and may install recording rules on the
 * device as root, then read the camera's configuration or open the configuration screens through a
 * ProgramHost. Several helpers wait for a condition, either by stepping program time or by idling
 * the main looper against a 10 s real-time deadline. Closing it stops the device.
 */
package com.dortedex.acc.configuration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.acc.host.ProgramHost;
import com.dortedex.acc.R;
import com.dortedex.acc.configuration.camera.CameraConfigurationInfoClient;
import com.dortedex.acc.configuration.site.SiteConfigurationActivity;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.database.CameraCursorTransformer;
import com.dortedex.acc.database.Contract;
import com.dortedex.acc.database.RuntimeCameraDatabaseWriter;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.enums.RecordingStatus;
import com.dortedex.acc.enums.UserRole;
import com.dortedex.acc.helpers.AuthPrefsHelper;
import com.dortedex.acc.video.streamprofile.StreamProfileDb;
import com.dortedex.acc.video.streamprofile.StreamProfileType;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.action.ActionClient;
import com.dortedex.lib.vapix3.action.RecordToLocalStorageUnlimitedVapixActionConfiguration;
import com.dortedex.lib.vapix3.action.VapixActionRule;
import com.dortedex.lib.vapix3.event.VapixEventDescription;
import com.dortedex.stubs.device.DeviceStandIn;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import bolts.Task;

/**
 * A site with one camera, stored as the app stores a site it has logged in to (site, camera,
 * runtime row of a connected administrator, stream profiles, site password), whose camera is a
 * device stand-in with the app's administrator user.
 */
public final class ConfiguredSite implements AutoCloseable {
    public static final String PASSWORD = "site-pass";
    /**
     * Used as rule conditions by installRecordingRules; the storage topic is a condition of all
     * three rules.
     */
    private static final String MOTION_TOPIC = "tns1:RuleEngine/tnsaxis:VMD3/vmd3_video_1";
    private static final String STORAGE_TOPIC = "tnsaxis:Storage/Disruption";

    public final DeviceStandIn device;
    public final Site site;
    public final long siteId;
    public final long cameraId;

    public ConfiguredSite(String siteName, Site.SyncStatus syncStatus) throws IOException {
        this(siteName, syncStatus, false);
    }

    /** With advertise, the camera is also announced over mDNS (on loopback). */
    public ConfiguredSite(String siteName, Site.SyncStatus syncStatus, boolean advertise) throws IOException {
        ProgramHost.onLoopbackWifi();
        Context context = RuntimeEnvironment.getApplication();

        // The camera and runtime rows take their port from getPort, so they point wherever the
        // device was started.
        device = new DeviceStandIn().start(0, advertise);
        // The same password as the site's, which readCameraConfiguration passes on for this
        // camera.
        device.addUser("ACCAdmin", PASSWORD);

        site = new Site("1700000000001", siteName, 1, syncStatus);
        site.setCameraCount(1);
        assertTrue(site.save());
        siteId = Long.parseLong(site.getContentProviderId());
        MyAxisCamera.save(Collections.singletonList(new MyAxisCamera.Builder().localAddress(DeviceStandIn.HOST)
                .localPort(device.getPort()).name("Entrance").serialNumber(device.getSerial()).videoSourceIndex(0)
                .site(site).build()));
        // Only one camera is saved for the site, so the first of getAll is that camera; its
        // database id keys the runtime row and every camera query.
        cameraId = MyAxisCamera.getAll(site).get(0).getLocalDatabaseId();

        // Marks the camera as connected with an administrator role at the device's host and port,
        // as after a login.
        ContentValues runtime = new ContentValues();
        runtime.put(Contract.RUNTIME_CAMERA.CONNECTION_STATUS, ConnectionStatus.CONNECTED.getValue());
        runtime.put(Contract.RUNTIME_CAMERA.USER_ROLE, UserRole.ADMIN.getValue());
        runtime.put(Contract.RUNTIME_CAMERA.CURRENT_ADDRESS, DeviceStandIn.HOST);
        runtime.put(Contract.RUNTIME_CAMERA.CURRENT_PORT, device.getPort());
        new RuntimeCameraDatabaseWriter(resolver()).update(runtime, cameraId);
        // Low and high profiles for video source 0, named as the recording configurations in
        // installRecordingRules refer to them.
        new StreamProfileDb(device.getSerial(), 0, StreamProfileType.LOW, "ACC_Low", "h264", "640x360", 5, 640, 360).save();
        new StreamProfileDb(device.getSerial(), 0, StreamProfileType.HIGH, "ACC_High", "h264", "1920x1080", 15, 1920, 1080).save();

        AuthPrefsHelper authPrefsHelper = new AuthPrefsHelper();
        authPrefsHelper.setSitePassword(site.getContentProviderId(), PASSWORD);
        authPrefsHelper.setCurrentSiteId(site.getContentProviderId());
    }

    public static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** Adds the recording configurations and rules that installation leaves on a camera. */
    public void installRecordingRules(boolean motion, boolean continuous) throws Exception {
        // Rules are added as root, not as the ACCAdmin user created above.
        VapixDevice root = new VapixDevice(DeviceStandIn.HOST, device.getPort(), "root", "pass", device.getSerial());
        ActionClient client = new ActionClient();
        // The ids the device returns for the two configurations are what the rules below point at.
        int high = result(client.addActionConfigurationAsync(root, new RecordToLocalStorageUnlimitedVapixActionConfiguration(
                "ACC_High", "streamprofile=ACC_High", "SD_DISK", 3000, 5000), null));
        int low = result(client.addActionConfigurationAsync(root, new RecordToLocalStorageUnlimitedVapixActionConfiguration(
                "ACC_Low", "streamprofile=ACC_Low", "SD_DISK", 3000, 5000), null));
        VapixEventDescription storage = new VapixEventDescription(STORAGE_TOPIC, null);
        List<VapixEventDescription> motionConditions = Arrays.asList(
                new VapixEventDescription(MOTION_TOPIC, "boolean(//SimpleItem[@Name=\"active\" and @Value=\"1\"])"), storage);
        // The three rules get the flags motion, motion && !continuous and continuous: with both
        // true, ACC_Motion and ACC_Continuous get true and ACC_Low false; with motion alone,
        // ACC_Motion and ACC_Low get true.
        result(client.addActionRuleAsync(root, new VapixActionRule(null, "ACC_Motion", motion, high, null, null, motionConditions), null));
        result(client.addActionRuleAsync(root, new VapixActionRule(null, "ACC_Low", motion && !continuous, low, null, null, motionConditions), null));
        result(client.addActionRuleAsync(root, new VapixActionRule(null, "ACC_Continuous", continuous, high, null, null,
                Collections.singletonList(storage)), null));
    }

    /**
     * Blocks until the task ends, rethrows its error if it faulted, and otherwise returns its
     * result; a cancelled task is not treated as a failure here.
     */
    private static <T> T result(Task<T> task) throws Exception {
        task.waitForCompletion();
        if (task.isFaulted()) {
            throw task.getError();
        }
        return task.getResult();
    }

    /** Reads the camera's configuration after login, as the site configuration screen does. */
    public void readCameraConfiguration() {
        // The load runs asynchronously; the runtime row's motion recording status leaving UNKNOWN
        // is taken as the sign that it finished.
        new CameraConfigurationInfoClient(resolver()).loadCameraConfigurationAsync(
                CameraCursorTransformer.transform(cameraRow()), PASSWORD);
        await(() -> cameraColumn(Contract.RUNTIME_CAMERA.MOTION_RECORDING_STATUS) != RecordingStatus.UNKNOWN.getValue());
    }

    /**
     * Opens the site's configuration as the camera overview's menu does, and waits until it lists
     * the camera with the configuration it read after logging in.
     */
    public Activity openConfiguration(ProgramHost host) {
        Activity screen = host.start(SiteConfigurationActivity.getStartIntent(RuntimeEnvironment.getApplication(), siteId), false);
        RecyclerView list = screen.findViewById(R.id.conf_camera_list_view);
        // The screen counts as ready only when the list shows the one camera and that status is
        // known; 200 ms more of program time then passes before returning.
        passUntil(host, () -> list.getChildCount() == 1
                && cameraColumn(Contract.RUNTIME_CAMERA.MOTION_RECORDING_STATUS) != RecordingStatus.UNKNOWN.getValue());
        host.pass(200);
        return screen;
    }

    /** Opens the site's configuration and taps its camera. */
    public Activity openCameraConfiguration(ProgramHost host) {
        Activity screen = openConfiguration(host);
        RecyclerView list = screen.findViewById(R.id.conf_camera_list_view);
        // The tap is dispatched to the list, which routes it to its first row as a real touch
        // would.
        tap(list, list.getChildAt(0));
        passUntil(host, () -> host.current() != screen);
        return host.current();
    }

    /** A finger's tap on the target, delivered to the view that receives it (the target or a parent). */
    public static void tap(View receiver, View target) {
        int[] at = new int[2];
        int[] from = new int[2];
        target.getLocationInWindow(at);
        receiver.getLocationInWindow(from);
        // Centers the tap on the target in the receiver's coordinates: a 200 by 80 target at
        // window (100, 300) inside a receiver at (0, 250) is tapped at (200, 90).
        tap(receiver, at[0] - from[0] + target.getWidth() / 2f, at[1] - from[1] + target.getHeight() / 2f);
    }

    /** A finger's tap at the point of the view. */
    public static void tap(View receiver, float x, float y) {
        long now = SystemClock.uptimeMillis();
        receiver.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down at the same point, so the pair reads as a short
        // tap.
        receiver.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Lets time pass for the program until the condition holds. */
    public static void passUntil(ProgramHost host, BooleanSupplier condition) {
        // At most 1200 steps of 50 ms, 60 s of program time; the condition is checked before each
        // step and asserted once more at the end.
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            host.pass(50);
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    /** Closes the program's screens, as leaving them does. */
    public static void closeAll(ProgramHost host) {
        // Stops early once no screen is current, and after at most 10 finishes.
        for (int i = 0; i < 10 && host.current() != null; i++) {
            host.current().finish();
            host.pass(50);
        }
    }

    /** Runs one of the program's loaders, as the loader manager does, and hands its cursor on. */
    public static Cursor load(CursorLoaderListener listener, int id, Bundle args) {
        Loader<Cursor> loader = listener.onCreateLoader(id, args);
        // The loader manager gives the loader its id this way.
        loader.registerListener(id, (finished, data) -> { });
        // loadInBackground runs the query on the calling thread, so the cursor is ready for
        // onLoadFinished; the cast fails for a loader that is not a CursorLoader.
        Cursor cursor = ((CursorLoader) loader).loadInBackground();
        listener.onLoadFinished(loader, cursor);
        return cursor;
    }

    /** The camera's row of the joined camera view. */
    public Cursor cameraRow() {
        Cursor cursor = resolver().query(ContentUris.withAppendedId(Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI, cameraId),
                null, null, null, null);
        // The cursor stays open on the camera's row and the caller closes it; moveToFirst returns
        // false when the camera has no row.
        cursor.moveToFirst();
        return cursor;
    }

    public int cameraColumn(String column) {
        // try-with-resources closes the cursor after the read; getColumnIndexOrThrow throws for a
        // column the joined view lacks.
        try (Cursor cursor = cameraRow()) {
            return cursor.getInt(cursor.getColumnIndexOrThrow(column));
        }
    }

    /** Lets the main looper run until the condition holds (background work included). */
    public static void await(BooleanSupplier condition) {
        // Real time, not program time: each round idles the main looper, then sleeps 10 ms so work
        // on other threads can post back, for up to 10 s.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs whatever was posted as the condition became true, before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    @Override
    public void close() {
        device.stop();
    }
}
