package com.dortedex.acc.doorstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.stubs.device.DeviceKind;
import com.dortedex.stubs.device.DeviceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * The door is the first output port whose usage is "Door", numbered from 1 across inputs and
 * outputs; without a pulse time it is kept open 7 s.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorStationDoorClientTest {
    private DeviceStandIn door;
    private VapixDevice device;
    private final DoorStationDoorClient client = new DoorStationDoorClient();

    @Before
    public void start() throws Exception {
        door = new DeviceStandIn(DeviceKind.DOOR_STATION).start();
        device = new VapixDevice("127.0.0.1", door.getPort(), "root", "pass", door.getSerial());
    }

    @After
    public void stop() {
        door.stop();
    }

    @Test
    public void doorIsTheFirstOutputPortWithUsageDoor() throws Exception {
        // An input named Door, an output for something else, then the door output without a
        // pulse time.
        door.params().set("IOPort.I0.Usage", "Door")
                .set("Output.NbrOfOutputs", "2")
                .set("IOPort.I1.Usage", "Light")
                .set("IOPort.I2.Direction", "output")
                .set("IOPort.I2.Usage", "Door");

        // I0 is passed over because it is an input, and I1 because its usage is Light. I2 is the
        // door output, numbered 3 when counting from 1.
        client.unlockDoorAsync(device);
        waitUntilDone();

        // With no pulse time set, the duration is 7000 ms, so the single action is port 3 held for
        // 7000.
        assertEquals(Collections.singletonList("3:/7000\\"), door.portActions());
    }

    @Test
    public void deviceWithoutDoorOutputPulsesNothing() throws Exception {
        door.params().set("IOPort.I1.Usage", "Light");

        client.unlockDoorAsync(device);
        // The busy flag is set before the work runs, even when no door output will be found.
        assertTrue(client.isOpeningDoor());
        waitUntilDone();

        assertTrue(door.portActions().isEmpty());
    }

    private void waitUntilDone() throws InterruptedException {
        // Polls for up to 200 × 50 ms of real time, idling the main looper each round so anything
        // the client posts there runs.
        for (int i = 0; i < 200 && client.isOpeningDoor(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(client.isOpeningDoor());
    }
}
