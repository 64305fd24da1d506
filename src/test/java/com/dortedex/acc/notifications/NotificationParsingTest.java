/*
 * Checks parsing of a door station's push message. message() builds the JSON with a chosen event
 * type and an optional address fragment. The first test passes each event type through
 * DoorStationNotificationMessage.buildFromRemoteData and checks the mapped call event, sender id
 * and address. NotificationParser reads the event source from the same message. The second test
 * leaves the address out and expects NotificationsException.
 */
package com.dortedex.acc.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dortedex.acc.doorstation.callhandling.DoorStationCallEvent;
import com.dortedex.acc.doorstation.callhandling.DoorStationNotificationMessage;
import com.dortedex.acc.notifications.exceptions.NotificationsException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A door station's push message: {"payload": {"event": {"Source": ..}, "senderId", "ipAddress",
 * "eventType", "timestamp"}}.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationParsingTest {

    @Test
    public void eventTypesMapToCallEventsAndTheSourceIsRead() throws Exception {
        // Each row pairs an eventType with the DoorStationCallEvent name it should map to; an
        // event type not in the mapping falls to UNKNOWN, as the last row checks.
        String[][] table = {
                {"CallStateChangeInitiated", "INITIATED_BY_REMOTE"},
                {"CallStateChangeAcceptedByRemote", "ACCEPTED_BY_REMOTE"},
                {"CallStateChangeNoAnswer", "NO_ANSWER_BY_REMOTE"},
                {"CallStateChangeSomethingNew", "UNKNOWN"}};
        for (String[] row : table) {
            String message = message(row[0], "\"ipAddress\":\"192.168.0.90\",");
            DoorStationNotificationMessage parsed = DoorStationNotificationMessage.buildFromRemoteData(message);
            // The event type is passed as the assertion message, so a failure names the row.
            assertEquals(row[0], DoorStationCallEvent.valueOf(row[1]), parsed.getEventType());
            assertEquals("ACCC8E0D0001", parsed.getSenderId());
            assertEquals("192.168.0.90", parsed.getIpAddress());
            // The source comes from payload.event.Source, which message() always fills in.
            assertEquals("DoorStation", NotificationParser.parseSourceFromNotification(message));
        }
    }

    @Test
    public void messageWithoutAddressIsRefused() {
        try {
            // An empty address fragment drops the ipAddress field entirely rather than leaving it
            // empty.
            DoorStationNotificationMessage.buildFromRemoteData(message("CallStateChangeInitiated", ""));
            fail("parsed a message without ipAddress");
        } catch (NotificationsException expected) {
            // The call can't be reached without the door station's address.
        }
    }

    private static String message(String eventType, String address) {
        return "{\"payload\":{\"event\":{\"Source\":\"DoorStation\"},\"senderId\":\"ACCC8E0D0001\"," + address
                + "\"eventType\":\"" + eventType + "\",\"timestamp\":\"2024-05-02T10:15:30Z\"}}";
    }
}
