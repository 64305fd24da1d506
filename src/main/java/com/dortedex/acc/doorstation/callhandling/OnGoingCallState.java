/*
 * Door station call state after the user has answered. It holds the answered call and logs its
 * entry. On a hang-up or an abandoned call it ends the call, on a failure it marks the call
 * failed, and in those cases it hands back a new IdleState. Every other event keeps this state.
 */
package com.dortedex.acc.doorstation.callhandling;

import android.content.Context;
import android.os.Bundle;

import com.dortedex.lib.analytics.DataAnalyticsManager;

/**
 * This state represents the ONGOING DoorStation call state: the user has answered.
 */
class OnGoingCallState extends AbstractState {
    private final DoorStationCall ongoingCall;

    OnGoingCallState(final DoorStationCall ongoingCall) {
        this.ongoingCall = ongoingCall;
    }

    @Override
    public DoorStationCall getCurrentCall() {
        return ongoingCall;
    }

    @Override
    public void onEnter(final Context context) {
        DataAnalyticsManager.getInstance().logCrashLogMessage("Entering ongoing call state");
    }

    @Override
    public State transition(final Context context, final DoorStationCallEvent event, final Bundle bundle) {
        switch (event) {
            case HANG_UP_BY_USER:
            case ABANDON_CALL:
                // Hang-up and abandon both end the call normally; only FAILED goes through fail
                // before going idle.
                ongoingCall.end();
                return new IdleState();
            case FAILED:
                ongoingCall.fail();
                return new IdleState();
            // Remote events and repeated user events keep the call going.
            default:
                return this;
        }
    }
}
