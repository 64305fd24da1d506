/*
 * Checks that IOClient encodes a pulse scheme into the action query of a port.cgi request, and
 * that an error reply from the FakeDevice fails the task.
 */
package com.dortedex.lib.vapix3.io;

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

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IOClientTest {
    private final IOClient client = new IOClient();
    private final FakeDevice fake = new FakeDevice();

    public IOClientTest() throws Exception {
    }

    @After
    public void stop() {
        fake.close();
    }

    @Test
    public void pulsesThePortWithTheScheme() throws Exception {
        fake.answer("OK");
        // Up, a 7000 ms delay, then down becomes 2:/7000 followed by a backslash: the port number,
        // a colon, a slash for up, the delay, and a backslash for down.
        VapixIOPortActionPulseScheme scheme = new VapixIOPortActionPulseScheme.Builder()
                .pulseUp().delay(7000).pulseDown().build();

        await(client.portAction(2, scheme, fake.device(), null));

        assertEquals("/axis-cgi/io/port.cgi", fake.lastRequest().path);
        assertEquals("2:/7000\\", fake.lastRequest().query.get("action"));

        // A plain-text reply starting with Error: fails the task with
        // InvalidServerResponseVapixException, while the earlier OK reply let the same call
        // succeed.
        fake.answer("Error: port 9 is not an output");
        assertTrue(awaitError(client.portAction(9, scheme, fake.device(), null))
                instanceof InvalidServerResponseVapixException);
    }
}
