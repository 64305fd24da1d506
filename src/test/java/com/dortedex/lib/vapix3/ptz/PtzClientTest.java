/*
 * Checks PtzClient's ptz.cgi calls against a FakeDevice: reading the command list, sending move
 * and preset commands, and reading presets. Tests queue text or status replies, await the task,
 * and inspect the recorded query.
 */
package com.dortedex.lib.vapix3.ptz;

import static com.dortedex.lib.vapix3.FakeDevice.await;
import static com.dortedex.lib.vapix3.FakeDevice.awaitError;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.SparseArray;

import com.dortedex.lib.vapix3.FakeDevice;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PtzClientTest {
    private final PtzClient client = new PtzClient();
    private final FakeDevice fake = new FakeDevice();

    public PtzClientTest() throws Exception {
    }

    @After
    public void stop() {
        fake.close();
    }

    @Test
    public void infoListsTheCommandsOrIsNullWithoutPtz() throws Exception {
        // The header line is skipped, and each line in braces becomes an entry from the name
        // before = to the text after it.
        fake.answer("Available commands:\n{camera=[anything]}\n{center=int,int}\n{rzoom=int}\n");

        Map<String, String> info = await(client.getInfoAsync(1, fake.device(), null));

        // Camera index 1 is sent as camera=2, so callers count cameras from 0 and the device from
        // 1.
        assertEquals("1", fake.lastRequest().query.get("info"));
        assertEquals("2", fake.lastRequest().query.get("camera"));
        assertEquals("int,int", info.get("center"));
        assertTrue(info.containsKey("rzoom"));

        // A 404 status and an Error: body both resolve info to null rather than failing the task.
        fake.answer(new FakeDevice.Answer(404, "Not Found"));
        assertNull(await(client.getInfoAsync(0, fake.device(), null)));
        fake.answer("Error: PTZ is not supported on this video source");
        assertNull(await(client.getInfoAsync(0, fake.device(), null)));
    }

    @Test
    public void commandsCarryTheirArgumentsAndCamera() throws Exception {
        // This one empty 204 reply serves all three commands below, so an empty body counts as
        // success.
        fake.answer(new FakeDevice.Answer(204, ""));

        await(client.centerAsync(320.4, 180, 640, 360, 0, fake.device(), null));
        assertEquals("/axis-cgi/com/ptz.cgi", fake.lastRequest().path);
        // An x of 320.4 is sent as the integer 320, the parameters come in this fixed order, and
        // camera 0 is sent as 1.
        assertEquals("center=320,180&imagewidth=640&imageheight=360&camera=1", fake.lastRequest().rawQuery);

        await(client.zoomRelativeAsync(-600, 0, fake.device(), null));
        assertEquals("-600", fake.lastRequest().query.get("rzoom"));

        await(client.goToServerPresetAsync(3, 0, fake.device(), null));
        assertEquals("3", fake.lastRequest().query.get("gotoserverpresetno"));

        // Unlike getInfoAsync, a command answered with Error: fails the task.
        fake.answer("Error: no such preset");
        assertTrue(awaitError(client.goToServerPresetAsync(9, 0, fake.device(), null))
                instanceof InvalidServerResponseVapixException);
    }

    @Test
    public void presetsMapNumbersToNames() throws Exception {
        // The header line is skipped; presetposno1 and presetposno4 give keys 1 and 4, so the
        // array holds exactly two entries.
        fake.answer("Preset Positions for camera 1\npresetposno1=Home\npresetposno4=Front door\n");

        SparseArray<String> presets = await(client.getPresetsAsync(0, fake.device(), null));

        assertEquals("presetposall", fake.lastRequest().query.get("query"));
        assertEquals(2, presets.size());
        assertEquals("Home", presets.get(1));
        assertEquals("Front door", presets.get(4));
    }
}
