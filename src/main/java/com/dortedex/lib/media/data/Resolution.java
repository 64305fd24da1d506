/*
 * Holds a fixed width and height, compares resolutions on both values, and works out the pixel
 * count and reduced aspect ratio on request.
 */
package com.dortedex.lib.media.data;

import java.util.Locale;

/**
 * A video resolution in pixels.
 */
public class Resolution {
    private final int width;
    private final int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * @param widthAndHeight {width, height}
     */
    public Resolution(int[] widthAndHeight) {
        // Reads only the first two entries. A shorter array throws ArrayIndexOutOfBoundsException
        // and a null array throws NullPointerException.
        this(widthAndHeight[0], widthAndHeight[1]);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPixelCount() {
        // A plain int product; for example, 1920x1080 gives 2073600.
        return width * height;
    }

    public AspectRatio getAspectRatio() {
        // A zero or negative side gives AspectRatio.UNKNOWN.
        return AspectRatio.calculate(width, height);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Resolution)) {
            return false;
        }
        Resolution other = (Resolution) o;
        return width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        return 31 * width + height;
    }

    /**
     * "1920x1080", the form VAPIX takes.
     */
    @Override
    public String toString() {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return String.format(Locale.US, "%dx%d", width, height);
    }
}
