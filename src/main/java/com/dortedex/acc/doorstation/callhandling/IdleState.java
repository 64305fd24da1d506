/*
 * Implements the idle state of the door-station call state machine, which reacts only to an
 * incoming-call event. On INITIATED_BY_REMOTE it requires both microphone and notification
 * permission. It then reads the station's serial number, local address and receipt time from the
 * bundle and asks the factory for a logged-in DoorStation. A found station starts a
 * DoorStationCall and moves to RingingState. Every failed check and every other event returns this
 * same instance, so the machine stays idle.
 */
package com.dortedex.acc.doorstation.callhandling;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;

import com.dortedex.acc.analytics.AnalyticsDoorStation;
import com.dortedex.acc.doorstation.DoorStationFactory;
import com.dortedex.acc.helpers.PermissionHelper;
import com.dortedex.acc.helpers.PostNotificationPermissionRequester;
import com.dortedex.lib.analytics.DataAnalyticsManager;
import com.dortedex.lib.log.AxisLog;

/**
 * This state represents the IDLE DoorStation call state.
 */
class IdleState extends AbstractState {
    /**
     * Both collaborators are injectable through the two-argument constructor; the no-argument
     * constructor creates default instances.
     */
    private final PermissionHelper permissionHelper;
    private final DoorStationFactory factory;

    public IdleState() {
        this(new DoorStationFactory(), new PermissionHelper());
    }

    public IdleState(final DoorStationFactory factory, final PermissionHelper permissionHelper) {
        this.factory = factory;
        this.permissionHelper = permissionHelper;
    }

    @Override
    public void onEnter(Context context) {
        DataAnalyticsManager.getInstance().logCrashLogMessage("Entering idle state");
    }

    @Override
    public State transition(final Context context, final DoorStationCallEvent event, final Bundle bundle) {
        switch (event) {
            case INITIATED_BY_REMOTE:
                // Without RECORD_AUDIO the incoming call is dropped entirely, and returning this
                // keeps the machine idle.
                if (!permissionHelper.hasPermission(context, Manifest.permission.RECORD_AUDIO)) {
                    AxisLog.i("No permission to use the microphone. Don't handle call, stay in idle state");
                    return this;
                }

                // A missing notification permission also drops the call, but is first recorded in
                // analytics as a suppressed call.
                if (!PostNotificationPermissionRequester.INSTANCE.hasPermission(context)) {
                    AnalyticsDoorStation.logCallSuppressed();
                    AxisLog.w("FCM message was suppressed due to missing POST_NOTIFICATIONS permission.");
                    return this;
                }

                // For this event the bundle must be non-null; getLong yields 0 when the
                // receipt-time key is absent, and the value is then boxed into a Long.
                String serialNumber = bundle.getString("serial_number");
                String localAddress = bundle.getString("local_address");
                Long receivedTime = bundle.getLong("notification_received_time");
                DoorStation doorStation = factory.getInstanceAndLogin(context, serialNumber, localAddress);
                // A null station means the factory found no matching camera; break skips to the
                // final return, so the state stays idle.
                if(doorStation != null) {
                    DoorStationCall initiatedCall = new DoorStationCall(doorStation, receivedTime);
                    return new RingingState(initiatedCall);
                } else {
                    AxisLog.d("Camera was not found in the database. Event is ignored.");
                    break;
                }
            default:
                return this;
        }
        return this;
    }
}
