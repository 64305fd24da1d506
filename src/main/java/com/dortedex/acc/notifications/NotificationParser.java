/*
 * Reads fields from a notification message whose JSON nests the sender under payload.event.Source
 * and wraps JSON errors in NotificationsException. getSource goes through getEvent and getPayload,
 * so one call parses the string once and descends one level at each step.
 */
package com.dortedex.acc.notifications;

import com.dortedex.acc.notifications.exceptions.NotificationsException;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationParser {
    private NotificationParser() {
        // Do not instantiate
    }

    public static JSONObject getPayload(String message) throws NotificationsException {
        try {
            return new JSONObject(message)
                    .getJSONObject("payload");
        } catch (JSONException e) {
            throw new NotificationsException("Failed to parse incoming notification message payload", e);
        }
    }

    /**
     * For {"payload":{"event":{"Source":"DoorStation"}}} this returns "DoorStation". A missing
     * level at any depth throws NotificationsException.
     */
    static String parseSourceFromNotification(String rawMessage) throws NotificationsException {
        return getSource(rawMessage);
    }

    private static JSONObject getEvent(String rawMessage) throws NotificationsException {
        try {
            return getPayload(rawMessage)
                    .getJSONObject("event");
        } catch (JSONException e) {
            // Only a missing or non-object event reaches this catch; a NotificationsException from
            // getPayload passes through with its own message.
            throw new NotificationsException("Failed to parse incoming notification message event type", e);
        }
    }

    private static String getSource(String rawMessage) throws NotificationsException {
        try {
            return getEvent(rawMessage)
                    .getString("Source");
        } catch (JSONException e) {
            throw new NotificationsException("Failed to parse source from notification message: " + rawMessage);
        }
    }
}
