/*
 * Checks LightControlClient's JSON calls to lightcontrol.cgi against a FakeDevice: reading a
 * light's manual intensity and setting it. Each test queues a JSON reply, awaits the task, then
 * parses the recorded request body to check the method name and params.
 */
package com.dortedex.lib.vapix3.lightcontrol;

import static com.dortedex.lib.vapix3.FakeDevice.await;
import static com.dortedex.lib.vapix3.FakeDevice.awaitError;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dortedex.lib.vapix3.FakeDevice;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LightControlClientTest {
    private final LightControlClient client = new LightControlClient();
    private final FakeDevice fake = new FakeDevice();

    public LightControlClientTest() throws Exception {
    }

    @After
    public void stop() {
        fake.close();
    }

    @Test
    public void readsTheLevelOfLightOneAsLight1() throws Exception {
        // The reply carries the intensity as a JSON number; the client hands it back as the string
        // 100 in a map keyed by light name.
        fake.answer("{\"apiVersion\":\"1.0\",\"method\":\"getManualIntensity\",\"data\":{\"intensity\":100}}");

        Map<String, String> levels = await(client.getLightControlLevelAsync(fake.device(), 1, null));

        assertEquals(Collections.singletonMap("light1", "100"), levels);
        assertEquals("/axis-cgi/lightcontrol.cgi", fake.lastRequest().path);
        JsonObject request = JsonParser.parseString(fake.lastRequest().body).getAsJsonObject();
        assertEquals("getManualIntensity", request.get("method").getAsString());
        // Light number 1 is sent as lightID led0 while the result key is light1, so callers count
        // lights from 1 and the device from 0.
        assertEquals("led0", request.getAsJsonObject("params").get("lightID").getAsString());
    }

    @Test
    public void setsTheLevel() throws Exception {
        fake.answer("{\"apiVersion\":\"1.0\",\"method\":\"setManualIntensity\",\"data\":{}}");

        await(client.setLightControlLevelAsync(fake.device(), 1, 0, null));

        JsonObject request = JsonParser.parseString(fake.lastRequest().body).getAsJsonObject();
        assertEquals("setManualIntensity", request.get("method").getAsString());
        // An intensity of 0 is still sent as a params value rather than left out.
        assertEquals(0, request.getAsJsonObject("params").get("intensity").getAsInt());

        // A body that is not valid JSON fails the task with InvalidServerResponseVapixException
        // instead of surfacing a raw parse error.
        fake.answer("not json {");
        assertTrue(awaitError(client.setLightControlLevelAsync(fake.device(), 1, 100, null))
                instanceof InvalidServerResponseVapixException);
    }
}
