package com.dortedex.acc.video;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TimePicker;

import com.dortedex.acc.host.ProgramHost;
import com.dortedex.acc.R;
import com.dortedex.acc.data.Camera;
import com.dortedex.acc.data.User;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.enums.UserRole;
import com.dortedex.acc.sites.SitesFlowTest;
import com.dortedex.acc.video.streamprofile.StreamProfileDb;
import com.dortedex.lib.media.data.Resolution;
import com.dortedex.lib.media.data.StreamProfile;
import com.dortedex.lib.timeline.TimelineView;
import com.dortedex.stubs.device.DeviceRecording;
import com.dortedex.stubs.device.DeviceStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

/**
 * What the video screen's tests share: the camera stand-in a new user meets (PTZ, a light, audio
 * and two recordings), the camera as the overview hands it to the video screen, a wait that
 * keeps the main looper going, a speaking microphone and the date and time picker's dialogs.
 */
public final class VideoJobs {
    public static final String PASSWORD = "secret";
    /** The two recordings: two minutes of motion, three hours and one hour ago. */
    public static final Instant FIRST_RECORDING = Instant.now().minus(Duration.ofMinutes(3 * 60 + 17)).truncatedTo(ChronoUnit.SECONDS);
    public static final Instant SECOND_RECORDING = Instant.now().minus(Duration.ofMinutes(63)).truncatedTo(ChronoUnit.SECONDS);

    private VideoJobs() {
    }

    public static DeviceStandIn startCamera() throws IOException {
        DeviceStandIn device = new DeviceStandIn().ptz(true).light(true);
        device.params().set("Audio.A0.Enabled", "yes");
        device.addUser("ACCAdmin", PASSWORD, "admin", "operator", "viewer", "ptz");
        device.recordings().clear();
        device.recordings().add(recording("20240101_1", FIRST_RECORDING));
        device.recordings().add(recording("20240101_2", SECOND_RECORDING));
        return device.start();
    }

    /** The camera as the overview passes it on: logged in as the site's admin, its profiles stored. */
    public static Camera camera(DeviceStandIn device) {
        Camera camera = new Camera(device.getSerial(), "Entrance", DeviceStandIn.HOST, device.getPort(),
                ConnectionStatus.CONNECTED, 0, 1);
        User user = new User();
        user.setRole(UserRole.ADMIN);
        camera.setUser(user);
        new StreamProfileDb(camera.getSerialNumber(), 0,
                new StreamProfile(1, "ACC_Low", "640x360", 15, "h264", new Resolution(640, 360))).save();
        new StreamProfileDb(camera.getSerialNumber(), 0,
                new StreamProfile(2, "ACC_High", "1920x1080", 15, "h264", new Resolution(1920, 1080))).save();
        return camera;
    }

    /**
     * Opens the video screen as a new user does: the camera's site file imported, the site chosen
     * with its password, and the camera tapped in the overview once it has logged in.
     */
    public static VideoActivity openFromOverview(ProgramHost host, DeviceStandIn device) throws Exception {
        ProgramHost.onLoopbackWifi();
        File site = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Home.accs");
        Files.write(site.toPath(), ("2.0\nCamera;127.0.0.1:" + device.getPort() + ";0;" + device.getSerial()
                + ";Entrance;No RVP link\n").getBytes(StandardCharsets.UTF_8));
        host.start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(site))
                .setClassName(RuntimeEnvironment.getApplication(), "com.dortedex.acc.LocalSiteImportActivity"), false);
        host.pass(500);
        SitesFlowTest.chooseSite(host, PASSWORD);
        GridView cameras = host.current().findViewById(R.id.camera_overview_grid_view);
        for (int i = 0; i < 300 && !(host.current() instanceof VideoActivity); i++) {
            Cursor camera = cameras.getCount() > 0 ? (Cursor) cameras.getAdapter().getItem(0) : null;
            if (camera != null && camera.getInt(camera.getColumnIndexOrThrow("connection_status"))
                    == ConnectionStatus.CONNECTED.getValue()) {
                cameras.performItemClick(cameras.getAdapter().getView(0, null, cameras), 0, 0);
                host.pass(200);
                break;
            }
            host.pass(100);
        }
        if (!(host.current() instanceof VideoActivity)) {
            fail("The overview did not open the video screen");
        }
        return (VideoActivity) host.current();
    }

    /** A timeline laid out 1000 by 100 pixels. */
    public static TimelineView timeline() {
        TimelineView timeline = new TimelineView(RuntimeEnvironment.getApplication());
        timeline.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        timeline.layout(0, 0, 1000, 100);
        return timeline;
    }

    /** Runs the main looper until the condition holds, for at most the seconds. */
    public static void waitFor(String what, int seconds, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone's microphone hears a steady sound from now on. */
    public static void speakIntoMicrophone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return 0;
                }
                Arrays.fill(audioData, offsetInShorts, offsetInShorts + sizeInShorts, (short) 1000);
                return sizeInShorts;
            }
        });
    }

    /** Picks the date, then the hour and minute, in the date and time picker on show. */
    public static void pickDateAndTime(Calendar time) {
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog timeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = find(timeDialog.getWindow().getDecorView(), TimePicker.class);
        picker.setHour(time.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(time.get(Calendar.MINUTE));
        timeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of the type in the tree, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static DeviceRecording recording(String id, Instant start) {
        return new DeviceRecording(id, "SD_DISK", "ACC_Motion", start, start.plus(2, ChronoUnit.MINUTES), 1,
                1920, 1080, "15");
    }
}
