/*
 * Drives ConfigurationActivity under Robolectric through its HTTP server on port 1999: a client
 * fetches the cameras the activity discovered and posts a configuration, and the test then accepts
 * or declines it on screen. The first test checks the summary and that the accepted configuration
 * is stored without the plain password yet restores intact. The second checks that declining
 * clears the camera list and that destroying the activity stops the server. Requests go over real
 * sockets, so the main looper is idled afterwards for the activity's posted work to show.
 */
package com.dortedex.acc.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.discovery.DiscoveryListener;
import com.dortedex.stubs.keystore.AndroidKeyStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import javax.jmdns.ServiceInfo;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationActivityTest {
    /**
     * There are two devices, with two video sources and one, so the summary lists three names in
     * device-then-source order: Entrance, Yard, Garage.
     */
    static final String CONFIGURATION = "{\"username\":\"tv0123456789AB\",\"password\":\"s3cret\",\"devices\":["
            + "{\"serialNumber\":\"ACCC8E000001\",\"address\":\"192.0.2.10\",\"port\":80,\"videoSources\":["
            + "{\"id\":0,\"name\":\"Entrance\",\"streamProfileName\":\"ACC_High\"},"
            + "{\"id\":1,\"name\":\"Yard\",\"streamProfileName\":\"ACC_High\"}],"
            + "\"shouldUseHttpAuthentication\":true},"
            + "{\"serialNumber\":\"ACCC8E000002\",\"address\":\"192.0.2.11\",\"port\":80,\"videoSources\":["
            + "{\"id\":0,\"name\":\"Garage\",\"streamProfileName\":\"ACC_High\"}]}]}";

    @Before
    public void setUp() {
        // Runs before each activity is built, so any key store use by the activity finds this
        // provider installed.
        AndroidKeyStoreProvider.install();
    }

    /** Sends a request on a connection of its own and returns "status body". */
    static String http(String method, String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        // NanoHTTPD leaves an unread body on a kept-alive connection.
        connection.setRequestProperty("Connection", "close");
        // A null body sends no payload; otherwise the JSON is written as UTF-8, and reading the
        // status below is what sends the request.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        // Statuses of 400 and above carry their body on the error stream, which may be null; the
        // null check then yields e.g. "404 " with an empty body.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(bytes);
        }
        connection.disconnect();
        return status + " " + bytes.toString(StandardCharsets.UTF_8);
    }

    /**
     * getDeclaredField looks only at the owner's own class, not its superclasses, and throws
     * NoSuchFieldException for a name it lacks.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void peerPairsTheTvAndAcceptStoresTheConfigurationEncrypted() throws Exception {
        ActivityController<ConfigurationActivity> controller = Robolectric.buildActivity(ConfigurationActivity.class).setup();
        ConfigurationActivity activity = controller.get();

        // The camera browse ends with one camera found (its TXT macaddress is the serial).
        Object discovery = field(field(activity, "configurationModel"), "bonjourDiscovery");
        ServiceInfo camera = ServiceInfo.create("_axis-video._tcp.local.", "Entrance camera", 80, 0, 0,
                Collections.singletonMap("macaddress", "ACCC8E000001"));
        // Every registered listener gets the finished browse keyed by the serial; the cast from
        // the reflected field is unchecked, hence the suppression.
        for (DiscoveryListener listener : (List<DiscoveryListener>) field(discovery, "listeners")) {
            listener.onFinish(Collections.singletonMap("ACCC8E000001", camera));
        }

        assertEquals("200 [\"ACCC8E000001\"]", http("GET", "http://127.0.0.1:1999/cameralist", null));
        assertEquals("200 ", http("POST", "http://127.0.0.1:1999/configure", CONFIGURATION));

        // The POST is handled off the main thread and reaches the views through the main looper,
        // which has to run before visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_config_summary).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_tutorial).getVisibility());
        ListView summary = activity.findViewById(R.id.list_view_config_summary);
        assertEquals(3, summary.getAdapter().getCount());
        assertEquals("Entrance", summary.getAdapter().getItem(0));
        assertEquals("Yard", summary.getAdapter().getItem(1));
        assertEquals("Garage", summary.getAdapter().getItem(2));

        activity.getConfigButtonAccept().performClick();
        // Accepting finishes the activity only after background work, so the looper is idled every
        // 10 ms for up to 10 s of real time.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // The stored text must not contain the password, yet ConfigurationUtils must restore it,
        // so the stored form has to be reversible.
        String stored = PreferenceManager.getDefaultSharedPreferences(activity).getString("companion_tv_configuration", "");
        assertFalse(stored.contains("s3cret"));
        TvConfiguration restored = new ConfigurationUtils(activity).restoreConfiguration();
        assertEquals("tv0123456789AB", restored.username);
        assertEquals("s3cret", restored.password);
        assertEquals(2, restored.devices.size());
        // Destroying the activity here stops its server, so port 1999 is free for the next test.
        controller.pause().stop().destroy();
    }

    @Test
    public void declineAfterTheScreenResumedOverTheSummaryLeavesNoServerBehindOnLeaving() throws Exception {
        ActivityController<ConfigurationActivity> controller = Robolectric.buildActivity(ConfigurationActivity.class).setup();
        ConfigurationActivity activity = controller.get();
        assertEquals("200 ", http("POST", "http://127.0.0.1:1999/configure", CONFIGURATION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_config_summary).getVisibility());

        // Pausing and resuming over the shown summary must not lose it; declining then has to
        // empty the camera list while the server is still running.
        controller.pause().resume();
        activity.getConfigButtonDecline().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("200 []", http("GET", "http://127.0.0.1:1999/cameralist", null));
        controller.pause().stop().destroy();

        // After destroy the port must refuse connections: a ConnectException passes, and any
        // answer fails the test.
        try {
            http("GET", "http://127.0.0.1:1999/cameralist", null);
            fail("port 1999 still served after leaving the screen");
        } catch (ConnectException expected) {
        }
    }
}
