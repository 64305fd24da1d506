/*
 * Stores the PTZ on/off mode in, and reads its starting value from, PtzPrefsHelper.
 */
package com.dortedex.acc.video.live.ptz;

import com.dortedex.acc.video.PtzPrefsHelper;
import com.dortedex.lib.ptz.communication.PtzModeCommunicator;

public class AccPtzModeCommunicator implements PtzModeCommunicator {

    @Override
    public void onPtzModeChanged(boolean usePtz) {
        PtzPrefsHelper.setPtzMode(usePtz);
    }

    @Override
    public boolean getInitialPtzModeState() {
        return PtzPrefsHelper.usePtz();
    }
}
