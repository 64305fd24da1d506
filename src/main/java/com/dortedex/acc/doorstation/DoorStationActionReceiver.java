package com.dortedex.acc.doorstation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dortedex.acc.doorstation.callhandling.DoorStationCallManager;
import com.dortedex.lib.log.AxisLog;

/**
 * Receives the ringing notification's actions: "Ignore" declines the ringing call, which also
 * takes the ringing notification away.
 */
public class DoorStationActionReceiver extends BroadcastReceiver {
    static final String ACTION_CANCEL_DOOR_STATION_NOTIFICATION = "com.dortedex.acc.action.CANCEL_DOOR_STATION_NOTIFICATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_CANCEL_DOOR_STATION_NOTIFICATION.equals(intent.getAction())) {
            AxisLog.d("Door station call ignored from the notification");
            DoorStationCallManager.getInstance().declineCall(context);
        }
    }
}
