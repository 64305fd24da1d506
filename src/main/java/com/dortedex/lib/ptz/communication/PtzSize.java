package com.dortedex.lib.ptz.communication;

/**
 * The size of the video image as shown, in pixels.
 */
public class PtzSize {
    private final double width;
    private final double height;

    public PtzSize(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }
}
