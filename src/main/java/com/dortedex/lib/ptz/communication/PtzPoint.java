package com.dortedex.lib.ptz.communication;

/**
 * A point in the video image, in pixels from its top left corner.
 */
public class PtzPoint {
    private final double x;
    private final double y;

    public PtzPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
