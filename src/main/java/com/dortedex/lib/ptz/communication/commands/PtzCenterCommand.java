package com.dortedex.lib.ptz.communication.commands;

import com.dortedex.lib.ptz.communication.PtzPoint;
import com.dortedex.lib.ptz.communication.PtzSize;

/**
 * Turns the camera so that the point of the image shown at the size becomes its centre.
 */
public class PtzCenterCommand {
    private final PtzPoint point;
    private final PtzSize size;

    public PtzCenterCommand(PtzPoint point, PtzSize size) {
        this.point = point;
        this.size = size;
    }

    public String getType() {
        return "center";
    }

    public PtzPoint getPoint() {
        return point;
    }

    public PtzSize getSize() {
        return size;
    }
}
