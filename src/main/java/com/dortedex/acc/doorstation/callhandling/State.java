package com.dortedex.acc.doorstation.callhandling;

import android.content.Context;
import android.os.Bundle;

/**
 * One state of the door station call state machine. transition gives the next state for an event
 * (itself when the event changes nothing); the manager runs onExit and onEnter around a change.
 */
interface State {
    DoorStationCall getCurrentCall();

    void onEnter(Context context);

    void onExit(Context context);

    State transition(Context context, DoorStationCallEvent event, Bundle bundle);
}
