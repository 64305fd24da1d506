package com.dortedex.lib.ptz.communication.commands;

/**
 * Zooms by a relative amount: the pinch's scale less one, positive to zoom in.
 */
public class PtzZoomCommand {
    private final float scale;

    public PtzZoomCommand(float scale) {
        this.scale = scale;
    }

    public String getType() {
        return "zoom";
    }

    public float getScale() {
        return scale;
    }
}
