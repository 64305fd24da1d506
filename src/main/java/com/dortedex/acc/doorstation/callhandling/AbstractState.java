/*
 * Base for call states that supplies no current call and empty enter and exit hooks, so subclasses
 * override only what they need.
 */
package com.dortedex.acc.doorstation.callhandling;

import android.content.Context;

abstract class AbstractState implements State {
    @Override
    public DoorStationCall getCurrentCall() {
        return null;
    }

    @Override
    public void onEnter(Context context) {

    }

    @Override
    public void onExit(Context context) {

    }

}
