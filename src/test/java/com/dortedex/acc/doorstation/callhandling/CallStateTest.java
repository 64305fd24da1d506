/*
 * Drives DoorStationCallManager directly through its state objects, with no network involved. Each
 * test builds a call in RingingState and sends answers, hang-ups, declines, time-outs, failures
 * and remote events. A remote event carries its sender's serial in the Bundle built by from, and
 * only events whose serial matches the call's door station move it.
 */
package com.dortedex.acc.doorstation.callhandling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.os.Bundle;

import com.dortedex.acc.data.User;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The call's states and the events that move it: ringing is answered, ended or failed; an
 * ongoing call ends only by the user or a failure; events of another door station are dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class CallStateTest {
    private static final String SERIAL = "ACCC8E0D0001";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new instance for each test, so every test starts with a fresh ringing call.
     */
    private final DoorStationCall call = new DoorStationCall(new DoorStation(SERIAL, "Front door", 80, "127.0.0.1",
            new User(), "secret", 0, StreamAuthenticationMethod.RTSP, ConnectionStatus.CONNECTED));
    /**
     * A manager of the test's own, not getInstance(), so these tests leave the shared manager
     * untouched.
     */
    private final DoorStationCallManager manager = new DoorStationCallManager(new RingingState(call));

    @Test
    public void answeredCallIsOngoingUntilHungUp() {
        manager.answerCall(context);
        assertEquals(DoorStationCall.CallState.ONGOING, call.getState());
        assertSame(call, manager.getCurrentCall());

        // None of these events applies to an ongoing call, so the state stays ONGOING.
        manager.changeCallState(context, DoorStationCallEvent.NO_ANSWER_BY_REMOTE, from(SERIAL));
        manager.timeoutCall(context);
        manager.declineCall(context);
        assertEquals(DoorStationCall.CallState.ONGOING, call.getState());

        manager.hangUpCall(context);
        assertEquals(DoorStationCall.CallState.ENDED, call.getState());
        // Once the call has ended, the manager no longer reports a current call.
        assertNull(manager.getCurrentCall());
    }

    @Test
    public void ringingCallEndsWhenAnsweredElsewhereAndFailsOnFailure() {
        // A ringing call answered at another place ends here, and it ends rather than failing.
        manager.changeCallState(context, DoorStationCallEvent.ACCEPTED_BY_REMOTE, from(SERIAL));
        assertEquals(DoorStationCall.CallState.ENDED, call.getState());
        assertNull(manager.getCurrentCall());

        // The first call has already ended, so a new call on the same door station is needed to
        // test failure.
        DoorStationCall failing = new DoorStationCall(call.getDoorStation());
        DoorStationCallManager failingManager = new DoorStationCallManager(new RingingState(failing));
        failingManager.answerCall(context);
        // A failure after the answer gives FAILED, not ENDED.
        failingManager.failCall(context);
        assertEquals(DoorStationCall.CallState.FAILED, failing.getState());
        assertNull(failingManager.getCurrentCall());
    }

    @Test
    public void eventsFromAnotherDoorStationLeaveTheCallRinging() {
        // The serial differs by one digit, and the event is dropped.
        manager.changeCallState(context, DoorStationCallEvent.NO_ANSWER_BY_REMOTE, from("ACCC8E0D0002"));
        assertEquals(DoorStationCall.CallState.RINGING, call.getState());

        // The same event with the call's own serial ends it.
        manager.changeCallState(context, DoorStationCallEvent.NO_ANSWER_BY_REMOTE, from(SERIAL));
        assertEquals(DoorStationCall.CallState.ENDED, call.getState());
    }

    private static Bundle from(String serial) {
        Bundle bundle = new Bundle();
        // The manager looks the sender up under this key.
        bundle.putString("serial_number", serial);
        return bundle;
    }
}
