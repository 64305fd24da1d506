/*
 * Implements the ringing state of an incoming door-station call. On entry it records analytics and
 * presents the call to the user; on exit it removes that presentation. Transitions end, connect or
 * fail the held DoorStationCall and move to IdleState or OnGoingCallState. Any other event leaves
 * this state in place.
 */
package com.dortedex.acc.doorstation.callhandling;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.dortedex.acc.analytics.AnalyticsDoorStation;
import com.dortedex.acc.doorstation.DoorStationCallActivity;
import com.dortedex.acc.doorstation.DoorStationNotificationService;
import com.dortedex.lib.analytics.DataAnalyticsManager;

/**
 * This state represents the RINGING DoorStation call state.
 */
class RingingState extends AbstractState {
    /**
     * The call built by IdleState; on an answer the same object is handed to OnGoingCallState.
     */
    private final DoorStationCall ongoingCall;

    RingingState(final DoorStationCall ongoingCall) {
        this.ongoingCall = ongoingCall;
    }

    @Override
    public DoorStationCall getCurrentCall() {
        return ongoingCall;
    }

    @Override
    public void onEnter(final Context context) {
        DataAnalyticsManager.getInstance().logCrashLogMessage("Entering ringing state");
        AnalyticsDoorStation.logCallRinging(ongoingCall);
        // onExit stops the service only under the same version condition, so each path tears down
        // only what it started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From O: the call is presented through a foreground service instead of
            // starting the activity directly.
            DoorStationNotificationService.start(context, ongoingCall);
        } else {
            // Before O: We can start the activity directly
            final Intent intent = new Intent(context, DoorStationCallActivity.class);
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onExit(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DoorStationNotificationService.stop(context);
        }
    }

    @Override
    public State transition(final Context context, final DoorStationCallEvent event,
                            final Bundle bundle) {
        switch (event) {
            // These five events all end the call normally and return to idle; ACCEPTED_BY_REMOTE
            // is treated here exactly like a decline or timeout.
            case ABANDON_CALL:
            case NO_ANSWER_BY_REMOTE:
            case DECLINED_BY_USER:
            case TIMEOUT_REACHED:
            case ACCEPTED_BY_REMOTE:
                ongoingCall.end();
                return new IdleState();
            case ANSWERED_BY_USER:
                // The call is connected before it is handed to the next state, which then owns it.
                ongoingCall.connect();
                return new OnGoingCallState(ongoingCall);
            case FAILED:
                // Failure uses fail() instead of end(), while still returning to idle.
                ongoingCall.fail();
                return new IdleState();
            default:
                return this;
        }
    }
}
