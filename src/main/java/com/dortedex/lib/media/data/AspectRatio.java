/*
 * Reduces width and height by their greatest common divisor, so equal ratios end up with one
 * representation and equals and hashCode compare that reduced pair. Non-positive input gives the
 * shared UNKNOWN instance, which prints as 0:0.
 */
package com.dortedex.lib.media.data;

/**
 * A width to height ratio in lowest terms, so 1920x1080 and 16:9 are equal.
 */
public class AspectRatio {
    public static final AspectRatio UNKNOWN = new AspectRatio(0, 0);

    private final int x;
    private final int y;

    private AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Gives UNKNOWN when either side is not positive.
     */
    public static AspectRatio calculate(int width, int height) {
        if (width <= 0 || height <= 0) {
            return UNKNOWN;
        }
        // For 1920x1080 the gcd is 120, giving 16:9. Both sides are positive at this point, so the
        // divisor is at least 1.
        int divisor = gcd(width, height);
        return new AspectRatio(width / divisor, height / divisor);
    }

    private static int gcd(int a, int b) {
        return b == 0 ? a : gcd(b, a % b);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AspectRatio)) {
            return false;
        }
        AspectRatio other = (AspectRatio) o;
        return x == other.x && y == other.y;
    }

    @Override
    public int hashCode() {
        return 31 * x + y;
    }

    @Override
    public String toString() {
        return x + ":" + y;
    }
}
