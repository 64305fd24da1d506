package com.dortedex.lib.ptz.communication;

/**
 * Keeps whether the user steers the camera (PTZ mode) from the video.
 */
public interface PtzModeCommunicator {
    void onPtzModeChanged(boolean usePtz);

    boolean getInitialPtzModeState();
}
