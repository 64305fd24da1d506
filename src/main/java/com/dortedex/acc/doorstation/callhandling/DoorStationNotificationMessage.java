/*
 * Parses a push-notification payload string into an immutable value holding a sender id, an IP
 * address, a call event and a timestamp. The private constructor leaves buildFromRemoteData as the
 * only way to create an instance. That method takes the JSON payload from NotificationParser,
 * reads four string fields, maps the event string to a DoorStationCallEvent and parses the
 * timestamp with Joda DateTime. JSON errors are rethrown as NotificationsException, carrying the
 * raw input.
 */
package com.dortedex.acc.doorstation.callhandling;

import com.dortedex.acc.notifications.NotificationParser;
import com.dortedex.acc.notifications.exceptions.NotificationsException;
import com.dortedex.lib.log.AxisLog;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A doorStation notification message representation.
 */
public class DoorStationNotificationMessage {
    /**
     * Payload keys read by buildFromRemoteData; every key must be present, since
     * JSONObject.getString throws JSONException for a missing key.
     */
    private static final String FCM_PARAMETER_SENDER_ID = "senderId";
    private static final String FCM_PARAMETER_IP_ADDRESS = "ipAddress";
    private static final String FCM_PARAMETER_EVENT_TYPE = "eventType";
    private static final String FCM_PARAMETER_TIMESTAMP = "timestamp";
    /**
     * The only event strings given a specific mapping; matching is exact and case-sensitive
     * because a String switch compares with equals.
     */
    private static final String CALL_INITIATED = "CallStateChangeInitiated";               // Call initiated
    private static final String CALL_ACCEPTED_BY_REMOTE = "CallStateChangeAcceptedByRemote";// Call accepted
    private static final String CALL_NO_ANSWER = "CallStateChangeNoAnswer";                 // No answer from remote

    private final String senderId;
    private final String ipAddress;
    private final DoorStationCallEvent eventType;
    private final DateTime timestamp;

    private DoorStationNotificationMessage(final String senderId, final String ipAddress,
            final DoorStationCallEvent eventType, final DateTime timestamp) {
        this.senderId = senderId;
        this.ipAddress = ipAddress;
        this.eventType = eventType;
        this.timestamp = timestamp;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public DoorStationCallEvent getEventType() {
        return eventType;
    }

    public DateTime getTimestamp() {
        return timestamp;
    }

    /**
     * Builds a {@link DoorStationNotificationMessage} from the remote data.
     *
     * @param remoteData the notification message data.
     * @return DoorStationNotificationMessage object
     */
    public static DoorStationNotificationMessage buildFromRemoteData(final String remoteData)
            throws NotificationsException {
        try {
            final JSONObject parameters = NotificationParser.getPayload(remoteData);
            final String senderId = parameters.getString(FCM_PARAMETER_SENDER_ID);
            final String ipAddress = parameters.getString(FCM_PARAMETER_IP_ADDRESS);
            DoorStationCallEvent eventType;
            // An unrecognised event string is logged and mapped to UNKNOWN instead of failing, so
            // a message with an unlisted event type still yields an instance; e.g.
            // "CallStateChangeNoAnswer" becomes NO_ANSWER_BY_REMOTE.
            switch (parameters.getString(FCM_PARAMETER_EVENT_TYPE)) {
                case CALL_INITIATED:
                    eventType = DoorStationCallEvent.INITIATED_BY_REMOTE;
                    break;
                case CALL_ACCEPTED_BY_REMOTE:
                    eventType = DoorStationCallEvent.ACCEPTED_BY_REMOTE;
                    break;
                case CALL_NO_ANSWER:
                    eventType = DoorStationCallEvent.NO_ANSWER_BY_REMOTE;
                    break;
                default:
                    AxisLog.e("Unknown call event");
                    eventType = DoorStationCallEvent.UNKNOWN;
            }
            // The timestamp text is parsed by Joda's object-accepting DateTime constructor, which
            // reads ISO 8601 strings.
            final DateTime timestamp = new DateTime(parameters.getString(FCM_PARAMETER_TIMESTAMP));
            return new DoorStationNotificationMessage(senderId, ipAddress, eventType, timestamp);
        } catch (JSONException e) {
            throw new NotificationsException("Failed to parse door station notification from message: "
                + remoteData, e);
        }
    }
}
