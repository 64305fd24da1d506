package com.dortedex.lib.ptz.communication;

import com.dortedex.lib.ptz.communication.commands.PtzCenterCommand;
import com.dortedex.lib.ptz.communication.commands.PtzZoomCommand;

import java.util.List;

/**
 * Carries PTZ commands to a device.
 */
public interface PtzCommunicator {
    void executePtzCenterCommand(PtzCenterCommand command);

    void executePtzZoomCommand(PtzZoomCommand command);

    void executePtzGoToPresetCommand(PtzPreset preset);

    /** Blocks until the device answers: not on the main thread. */
    List<PtzPreset> executePtzGetPresets();
}
