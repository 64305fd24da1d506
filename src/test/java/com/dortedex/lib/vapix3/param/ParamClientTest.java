/*
 * Checks ParamClient's param.cgi calls against a FakeDevice: listing groups, updating values, and
 * adding a group from a template. Each test queues a plain-text reply, awaits the task, then reads
 * the recorded path and decoded query. A reply that cannot be read as a list, or an error comment
 * in place of the expected OK, fails the task with InvalidServerResponseVapixException.
 */
package com.dortedex.lib.vapix3.param;

import static com.dortedex.lib.vapix3.FakeDevice.await;
import static com.dortedex.lib.vapix3.FakeDevice.awaitError;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dortedex.lib.vapix3.FakeDevice;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParamClientTest {
    private final ParamClient client = new ParamClient();
    private final FakeDevice fake = new FakeDevice();

    public ParamClientTest() throws Exception {
    }

    @After
    public void stop() {
        fake.close();
    }

    @Test
    public void listReturnsKeysSpelledAsAsked() throws Exception {
        // Device keys carry a root. prefix and the device's own casing. The last line is an error
        // comment for a group the device lacks; it is skipped rather than failing the whole list.
        fake.answer("root.Brand.ProdNbr=P3245-LV\n"
                + "root.Properties.Image.NbrOfViews=2\n"
                + "root.IOPort.I0.Usage=Door\n"
                + "root.IOPort.I0.Direction=output\n"
                + "root.IOPort.I1.Usage=\n"
                + "root.StreamProfile.S0.Name=ACC_Low\n"
                + "root.StreamProfile.S0.Parameters=videocodec=h264&fps=5\n"
                + "# Error: Error -1 getting param in group 'Missing.Param'\n");

        // The requested keys mix casings, include a duplicate that differs only in case, a
        // wildcard, and a whole group.
        Map<String, String> parameters = await(client.getParametersAsync(fake.device(), null, new HashSet<>(
                Arrays.asList("brand.prodnbr", "Properties.Image.NbrOfViews", "properties.Image.NbrOfViews",
                        "IOPort.*.Usage", "StreamProfile", "Missing.Param"))));

        assertEquals("GET", fake.lastRequest().method);
        assertEquals("/axis-cgi/param.cgi", fake.lastRequest().path);
        assertEquals("list", fake.lastRequest().query.get("action"));
        // The query holds one group per distinct name: the two case variants become a single
        // entry, and IOPort.*.Usage is reduced to IOPort, the part before the wildcard.
        assertEquals(new HashSet<>(Arrays.asList("brand.prodnbr", "Properties.Image.NbrOfViews", "IOPort",
                        "StreamProfile", "Missing.Param")),
                new HashSet<>(Arrays.asList(fake.lastRequest().query.get("group").split(","))));
        // Results are keyed by the caller's spelling: brand.prodnbr gets the value of
        // root.Brand.ProdNbr, and each case variant gets its own entry with the same value.
        // Wildcard and group requests return the device's keys without root., IOPort.I0.Direction
        // is left out because it does not match *.Usage, an empty value stays an empty string, and
        // Missing.Param is absent.
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("brand.prodnbr", "P3245-LV");
        expected.put("Properties.Image.NbrOfViews", "2");
        expected.put("properties.Image.NbrOfViews", "2");
        expected.put("IOPort.I0.Usage", "Door");
        expected.put("IOPort.I1.Usage", "");
        expected.put("StreamProfile.S0.Name", "ACC_Low");
        // Only the first = splits key from value, so this value keeps its own = and & characters.
        expected.put("StreamProfile.S0.Parameters", "videocodec=h264&fps=5");
        assertEquals(expected, parameters);
    }

    @Test
    public void unreadableListIsInvalidServerResponse() throws Exception {
        // A login page holds no key=value lines, so the list is rejected.
        fake.answer("<html><body>Login</body></html>");

        Exception error = awaitError(client.getParametersAsync(fake.device(), null, "Brand.ProdNbr"));

        assertTrue(error instanceof InvalidServerResponseVapixException);
    }

    @Test
    public void updateSendsEachParameterEncodedAndNeedsOk() throws Exception {
        Map<String, String> parameters = new LinkedHashMap<>();
        // These values contain & and =, which would split the query unless encoded; the decoded
        // query must give them back unchanged.
        parameters.put("StreamProfile.S0.Parameters", "resolution=640x360&fps=5");
        parameters.put("Time.POSIXTimeZone", "ACC-01:00:00ACC-02:00:00,M3.5.0/02:00:00,M10.5.0/03:00:00");
        // A trailing CRLF after OK is still taken as success.
        fake.answer("OK\r\n");

        await(client.setParametersAsync(fake.device(), null, parameters));

        assertEquals("update", fake.lastRequest().query.get("action"));
        assertEquals("resolution=640x360&fps=5", fake.lastRequest().query.get("StreamProfile.S0.Parameters"));
        assertEquals(parameters.get("Time.POSIXTimeZone"), fake.lastRequest().query.get("Time.POSIXTimeZone"));

        // An error comment in place of OK fails the update.
        fake.answer("# Error: Error setting 'root.Time.SyncSource' to 'Sundial'!");
        Exception error = awaitError(client.setParametersAsync(fake.device(), null, parameters));
        assertTrue(error instanceof InvalidServerResponseVapixException);
    }

    @Test
    public void addReturnsTheNewGroup() throws Exception {
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("StreamProfile.S.Name", "ACC_Low");
        parameters.put("StreamProfile.S.Parameters", "videocodec=h264&resolution=640x360&fps=5");
        // The device names the new group before OK, and the client returns just that name.
        fake.answer("S2 OK");

        String group = await(client.addParametersAsync(fake.device(), null, "streamprofile", "StreamProfile",
                parameters));

        assertEquals("S2", group);
        Map<String, String> query = fake.lastRequest().query;
        assertEquals("add", query.get("action"));
        assertEquals("streamprofile", query.get("template"));
        assertEquals("StreamProfile", query.get("group"));
        assertEquals("ACC_Low", query.get("StreamProfile.S.Name"));
        assertEquals("videocodec=h264&resolution=640x360&fps=5", query.get("StreamProfile.S.Parameters"));

        fake.answer("# Error: Template 'streamprofile' not found");
        Exception error = awaitError(client.addParametersAsync(fake.device(), null, "streamprofile",
                "StreamProfile", parameters));
        assertTrue(error instanceof InvalidServerResponseVapixException);
    }
}
