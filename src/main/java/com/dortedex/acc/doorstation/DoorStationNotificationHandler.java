/*
 * Turns a raw push payload into a call-state change. It parses the payload into a
 * DoorStationNotificationMessage, then copies the sender serial, its IP address and the arrival
 * time into a Bundle. That Bundle goes, with the event type, to the DoorStationCallManager
 * singleton. A payload that fails to parse with a NotificationsException is logged and dropped.
 */
package com.dortedex.acc.doorstation;

import android.content.Context;
import android.os.Bundle;

import com.dortedex.acc.doorstation.callhandling.DoorStationCallEvent;
import com.dortedex.acc.doorstation.callhandling.DoorStationCallManager;
import com.dortedex.acc.doorstation.callhandling.DoorStationNotificationMessage;
import com.dortedex.acc.notifications.exceptions.NotificationsException;
import com.dortedex.lib.log.AxisLog;

/**
 * Handles incoming notification when the door station device has a new call.
 */
public class DoorStationNotificationHandler {

    /**
     * Bundle key for the arrival time in milliseconds since the epoch; public so that readers of
     * the Bundle can use the same key.
     */
    public final static String BUNDLE_KEY_NOTIFICATION_RECEIVED_TIME = "notification_received_time";

    public void handleIncomingMessage(Context context, String remoteData) {
        // Taken before parsing, so it marks when the message arrived rather than when it was
        // processed.
        long notificationReceivedTime = System.currentTimeMillis();

        try {
            DoorStationNotificationMessage notificationMessage = DoorStationNotificationMessage.buildFromRemoteData(remoteData);
            String serialNumber = notificationMessage.getSenderId();
            String localAddress = notificationMessage.getIpAddress();
            DoorStationCallEvent eventType = notificationMessage.getEventType();

            Bundle callInfo = new Bundle();
            // These two keys are plain literals, so any reader of the Bundle must use exactly the
            // same strings.
            callInfo.putString("serial_number", serialNumber);
            callInfo.putString("local_address", localAddress);
            callInfo.putLong(BUNDLE_KEY_NOTIFICATION_RECEIVED_TIME, notificationReceivedTime);
            DoorStationCallManager.getInstance().changeCallState(context, eventType, callInfo);

        } catch (NotificationsException e) {
            AxisLog.e("Failed to handle incoming notification with exception ", e);
        }
    }
}
