/*
 * Exercises the NVR clients for devices, network shares, network, system and users against a
 * FakeDevice, which records each request and serves canned replies registered per CGI path. Most
 * calls are JSON method calls posted with apiVersion, method and params; tests queue replies with
 * answer, run the async call, wait with await or awaitError, and read the body back through sent.
 * Further tests cover how error codes map to exceptions, how unreadable replies fail, how
 * cancellation ends tasks and closes upload streams, and the shape of generated share credentials.
 */
package com.dortedex.lib.vapix3.nvr;

import com.dortedex.lib.vapix3.FakeDevice;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.nvr.device.NvrDeviceClient;
import com.dortedex.lib.vapix3.nvr.device.share.NvrAddedNetworkShareResponse;
import com.dortedex.lib.vapix3.nvr.device.share.NvrListedNetworkShareResponse;
import com.dortedex.lib.vapix3.nvr.device.share.NvrNetworkShareClient;
import com.dortedex.lib.vapix3.nvr.network.NvrIpv6Configuration;
import com.dortedex.lib.vapix3.nvr.network.NvrNetworkClient;
import com.dortedex.lib.vapix3.nvr.system.NvrDiscoveredDeviceResponse;
import com.dortedex.lib.vapix3.nvr.system.NvrSystemCapabilitiesResponse;
import com.dortedex.lib.vapix3.nvr.system.NvrSystemClient;
import com.dortedex.lib.vapix3.nvr.user.NvrUserClient;
import com.dortedex.lib.vapix3.nvr.user.UserAlreadyExistsException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import bolts.CancellationTokenSource;
import bolts.Task;

import static com.dortedex.lib.vapix3.FakeDevice.await;
import static com.dortedex.lib.vapix3.FakeDevice.awaitError;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class NvrClientsTest {
    /**
     * Smallest successful reply: apiVersion, a method and an empty data object, used for calls
     * whose result is not inspected.
     */
    private static final String OK = "{\"apiVersion\":\"1.0\",\"method\":\"x\",\"data\":{}}";

    private FakeDevice fake;

    /**
     * A fresh fake per test, closed in tearDown, so queued answers and recorded requests never
     * carry over between tests.
     */
    @Before
    public void setUp() throws Exception {
        fake = new FakeDevice();
    }

    @After
    public void tearDown() {
        fake.close();
    }

    @Test
    public void callsPostAJsonMethodWithItsParams() throws Exception {
        // The reply is registered for device.cgi, the path createDeviceAsync has to post to.
        fake.answer("/axis-cgi/nvr/device.cgi", OK);

        await(new NvrDeviceClient().createDeviceAsync(fake.device(), "ACCC8E000001", "Created by ACC", null));

        FakeDevice.Request request = fake.lastRequest();
        assertEquals("POST", request.method);
        // startsWith lets the header carry a charset after the media type.
        assertTrue(request.header("Content-Type").startsWith("application/json"));
        JsonObject call = sent();
        assertEquals("1.0", call.get("apiVersion").getAsString());
        assertEquals("createDevice", call.get("method").getAsString());
        assertEquals("ACCC8E000001", call.getAsJsonObject("params").get("mac").getAsString());
        assertEquals("Created by ACC", call.getAsJsonObject("params").get("description").getAsString());
    }

    @Test
    public void sharesAreAddedListedAndUpdatedWithOrWithoutANewLogin() throws Exception {
        NvrNetworkShareClient client = new NvrNetworkShareClient();
        // Replies for share.cgi are used in call order: add, then list, then OK, which here also
        // answers the second update call.
        fake.answer("/axis-cgi/nvr/share.cgi", "{\"data\":{\"sharePath\":\"/cam1\",\"username\":\"u1\",\"password\":\"p1\"}}")
                .answer("/axis-cgi/nvr/share.cgi", "{\"data\":{\"networkShares\":[{\"mac\":\"ACCC8E000001\",\"sharePath\":\"/cam1\"}]}}")
                .answer("/axis-cgi/nvr/share.cgi", OK);

        NvrAddedNetworkShareResponse added = await(client.addNetworkShareAsync(fake.device(), "ACCC8E000001", "d", 250, null));
        // sent reads only the last recorded request, so each body is captured right after its own
        // call, before the next call replaces it.
        JsonObject addCall = sent();
        List<NvrListedNetworkShareResponse> listed = await(client.listNetworkSharesAsync(fake.device(), null));
        await(client.updateNetworkShare(fake.device(), "ACCC8E000001", "u2", "p2", "d", 125, null));
        JsonObject withLogin = sent().getAsJsonObject("params");
        // This overload takes no username or password; the quotaOnly checks below show it leaves
        // both keys out of params rather than sending them empty.
        await(client.updateNetworkShare(fake.device(), "ACCC8E000002", "d", 125, null));
        JsonObject quotaOnly = sent().getAsJsonObject("params");

        assertEquals("addNetworkShare", addCall.get("method").getAsString());
        assertEquals(250, addCall.getAsJsonObject("params").get("quota").getAsInt());
        assertEquals("/cam1", added.getSharePath());
        assertEquals("u1", added.getUsername());
        assertEquals("p1", added.getPassword());
        assertEquals(1, listed.size());
        assertEquals("ACCC8E000001", listed.get(0).getMac());
        assertEquals("/cam1", listed.get(0).getSharePath());
        assertEquals("u2", withLogin.get("username").getAsString());
        assertEquals("p2", withLogin.get("password").getAsString());
        assertEquals(125, quotaOnly.get("quota").getAsInt());
        assertFalse(quotaOnly.has("username"));
        assertFalse(quotaOnly.has("password"));
    }

    @Test
    public void networkAnswersAreRead() throws Exception {
        NvrNetworkClient client = new NvrNetworkClient();
        // An empty ipv4Address string has to come back as null from getIpv4Address.
        fake.answer("/axis-cgi/nvr/network.cgi", "{\"data\":{\"ipv4Address\":\"\"}}")
                .answer("/axis-cgi/nvr/network.cgi", "{\"data\":{\"ipv6Enabled\":true,\"ipv6LinkLocalAddress\":\"fe80::2\"}}")
                .answer("/axis-cgi/nvr/network.cgi", "{\"data\":{\"ntpAddresses\":[\"0.0.0.0\",\"\"]}}")
                .answer("/axis-cgi/nvr/network.cgi", OK);

        assertNull("no IPv4 address", await(client.getNvrIpv4ConfigurationAsync(fake.device(), null)).getIpv4Address());
        NvrIpv6Configuration ipv6 = await(client.getNvrIpv6ConfigurationAsync(fake.device(), null));
        List<String> ntp = await(client.getNtpConfigurationAsync(fake.device(), null)).getNtpAddresses();
        await(client.setNtpConfigurationAsync(fake.device(), true, "ntp.dortedex.com", false, null));
        JsonObject setNtp = sent();

        assertTrue(ipv6.isIpv6Enabled());
        assertEquals("fe80::2", ipv6.getIpv6LinkLocalAddress());
        assertEquals(Arrays.asList("0.0.0.0", ""), ntp);
        assertEquals("setNtpConfiguration", setNtp.get("method").getAsString());
        assertTrue(setNtp.getAsJsonObject("params").get("enabled").getAsBoolean());
        assertEquals("ntp.dortedex.com", setNtp.getAsJsonObject("params").get("server").getAsString());
        // obtainFromDhcp false is sent explicitly, not omitted.
        assertFalse(setNtp.getAsJsonObject("params").get("obtainFromDhcp").getAsBoolean());
    }

    @Test
    public void systemListsDevicesGivesCapabilitiesSetsTheClockAndTakesFiles() throws Exception {
        NvrSystemClient client = new NvrSystemClient();
        // The second device has no interface field; the assertions below expect an empty string
        // for it rather than null.
        fake.answer("/axis-cgi/nvr/system.cgi", "{\"data\":{\"devices\":[{\"macAddress\":\"ACCC8E000001\",\"interface\":\"SWITCH1\"},{\"macAddress\":\"ACCC8E000009\"}]}}")
                .answer("/axis-cgi/nvr/system.cgi", "{\"data\":{\"recordingCapacity\":1000,\"maxNbrOfDevices\":8}}")
                .answer("/axis-cgi/nvr/system.cgi", OK)
                .answer("/axis-cgi/nvr/transfer.cgi", OK);

        // The result is copied into an ArrayList so its entries can be read by index.
        List<NvrDiscoveredDeviceResponse> devices = new ArrayList<>(await(client.getDeviceListAsync(fake.device(), null)));
        NvrSystemCapabilitiesResponse capabilities = await(client.getCapabilitiesAsync(fake.device(), null));
        Calendar time = Calendar.getInstance(TimeZone.getTimeZone("Europe/Stockholm"));
        // clear drops every field of the current time, milliseconds included, so only the fields
        // set next define the instant.
        time.clear();
        time.set(2024, Calendar.MAY, 1, 12, 30, 5);
        // The Stockholm time falls in summer time, two hours ahead of UTC, so 12:30:05 local is
        // sent as 10:30:05Z, while the POSIX zone string is passed through unchanged.
        await(client.setDateTimeAsync(fake.device(), "CET-1CEST,M3.5.0,M10.5.0/3", time, true, null));
        JsonObject setDateTime = sent().getAsJsonObject("params");
        final AtomicBoolean closed = new AtomicBoolean();
        byte[] clip = "clip bytes".getBytes(StandardCharsets.UTF_8);
        // The stream subclass records close so the test can check that the client closes the file
        // once the upload is done.
        await(client.transferToExternalAsync(fake.device(), "/clip 1.mp4", new ByteArrayInputStream(clip) {
            @Override
            public void close() {
                closed.set(true);
            }
        }, clip.length, true, null));
        FakeDevice.Request transfer = fake.lastRequest();

        assertEquals("SWITCH1", devices.get(0).getInterface());
        assertEquals("", devices.get(1).getInterface());
        assertEquals(1000, capabilities.getRecordingCapacity());
        assertEquals(8, capabilities.getMaxNbrOfDevices());
        assertEquals("CET-1CEST,M3.5.0,M10.5.0/3", setDateTime.get("posixTimeZone").getAsString());
        assertEquals("2024-05-01T10:30:05Z", setDateTime.get("dateTime").getAsString());
        assertTrue(setDateTime.get("dst").getAsBoolean());
        // The space in the path survives as a request parameter, and overwrite true is sent as the
        // string yes.
        assertEquals("/clip 1.mp4", transfer.params.get("path"));
        assertEquals("yes", transfer.params.get("overwrite"));
        assertEquals("application/octet-stream", transfer.header("Content-Type"));
        // The raw body must equal the file bytes, sent as application/octet-stream rather than
        // JSON.
        assertArrayEquals(clip, transfer.body.getBytes(StandardCharsets.UTF_8));
        assertTrue("the file stream is closed", closed.get());
    }

    @Test
    public void anExistingUserIsTheExceptionTheInstallationCatches() throws Exception {
        NvrUserClient client = new NvrUserClient();
        // Error code 2001 maps to UserAlreadyExistsException, while code 1000 gives a plain
        // NvrErrorException carrying that code; the third reply lets the update succeed.
        fake.answer("/axis-cgi/nvr/user.cgi", "{\"error\":{\"code\":2001,\"message\":\"User exists\"}}")
                .answer("/axis-cgi/nvr/user.cgi", "{\"error\":{\"code\":1000,\"message\":\"Internal error\"}}")
                .answer("/axis-cgi/nvr/user.cgi", OK);

        assertTrue(awaitError(client.createUserAsync(fake.device(), "ACCAdmin", "pw", null))
                instanceof UserAlreadyExistsException);
        try {
            // await rethrows the task's error, so this call's failure lands in the catch block
            // below.
            await(client.createUserAsync(fake.device(), "ACCAdmin", "pw", null));
            fail("Expected NvrErrorException");
        } catch (NvrErrorException e) {
            assertFalse(e instanceof UserAlreadyExistsException);
            assertEquals(1000, e.getCode());
        }
        await(client.updateUserAsync(fake.device(), "ACCAdmin", "pw2", null));

        JsonObject update = sent();
        assertEquals("updateUser", update.get("method").getAsString());
        assertEquals("ACCAdmin", update.getAsJsonObject("params").get("username").getAsString());
        assertEquals("pw2", update.getAsJsonObject("params").get("password").getAsString());
    }

    @Test
    public void unreadableAnswersAreInvalidServerResponses() throws Exception {
        // Both replies are unreadable: an HTML page is not JSON, and a data object without
        // recordingCapacity lacks a field the capabilities result needs.
        fake.answer("/axis-cgi/nvr/system.cgi", "<html>Not found</html>")
                .answer("/axis-cgi/nvr/system.cgi", "{\"data\":{\"maxNbrOfDevices\":8}}");

        assertTrue(awaitError(new NvrSystemClient().getCapabilitiesAsync(fake.device(), null))
                instanceof InvalidServerResponseVapixException);
        assertTrue(awaitError(new NvrSystemClient().getCapabilitiesAsync(fake.device(), null))
                instanceof InvalidServerResponseVapixException);
    }

    @Test
    public void cancellingARequestInFlightCancelsTheTask() throws Exception {
        fake.answer("/axis-cgi/nvr/network.cgi", "{\"data\":{}}");
        // holdAnswers keeps the fake from replying, so the request stays in flight until the token
        // is cancelled.
        fake.holdAnswers();
        CancellationTokenSource cts = new CancellationTokenSource();

        Task<?> task = new NvrNetworkClient().getNvrIpv4ConfigurationAsync(fake.device(), cts.getToken());
        // Cancelling only once the fake holds the request tests cancellation of a running call,
        // not of one that never started.
        assertTrue(fake.awaitHeldRequest());
        cts.cancel();

        // The five-second wait bounds the test, since the held request would otherwise leave the
        // task unfinished.
        assertTrue(task.waitForCompletion(5, TimeUnit.SECONDS));
        assertTrue(task.isCancelled());
    }

    @Test
    public void aCancelledUploadSendsNothingAndClosesTheFile() throws Exception {
        CancellationTokenSource cts = new CancellationTokenSource();
        // The token is cancelled before the call, so the client has to stop before sending
        // anything yet still close the stream it was handed.
        cts.cancel();
        final AtomicBoolean closed = new AtomicBoolean();

        Task<?> task = new NvrSystemClient().transferToExternalAsync(fake.device(), "/a.mp4",
                new ByteArrayInputStream(new byte[3]) {
                    @Override
                    public void close() {
                        closed.set(true);
                    }
                }, 3, true, cts.getToken());

        assertTrue(task.waitForCompletion(5, TimeUnit.SECONDS));
        assertTrue(task.isCancelled());
        assertTrue(closed.get());
        assertTrue(fake.requests().isEmpty());
    }

    @Test
    public void eachShareLoginIsNew() {
        String username = NvrCredentialsHelper.generateUsername();
        String password = NvrCredentialsHelper.generatePassword();

        // Usernames are 12 lowercase letters or digits and passwords 20 mixed-case letters or
        // digits; a second call must give a different value, so each call produces a new login.
        assertTrue(username.matches("[a-z0-9]{12}"));
        assertTrue(password.matches("[A-Za-z0-9]{20}"));
        assertNotEquals(username, NvrCredentialsHelper.generateUsername());
        assertNotEquals(password, NvrCredentialsHelper.generatePassword());
    }

    /**
     * Parses the last recorded request body, throwing and so failing the test if that body is not
     * a JSON object.
     */
    private JsonObject sent() {
        return JsonParser.parseString(fake.lastRequest().body).getAsJsonObject();
    }
}
