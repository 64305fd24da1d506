/*
 * Converts tilt orientations to and from the parameter strings "0", "-90" and "90", with
 * formatting as the strict direction and parsing as the lenient one.
 */
package com.dortedex.acc.setup.installation;

public final class TiltOrientationConverter {
    private static final String PARAM_VALUE_TILT_ORIENTATION_WALL = "0";
    private static final String PARAM_VALUE_TILT_ORIENTATION_CEILING = "-90";
    private static final String PARAM_VALUE_TILT_ORIENTATION_DESK = "90";

    private TiltOrientationConverter() {
    }

    /**
     * Only WALL, CEILING and DESK have a string, so NOT_APPLICABLE, the value that parsing falls
     * back to, throws here and does not round-trip; a null argument fails in the switch with a
     * NullPointerException.
     */
    public static String tiltOrientationToString(TiltOrientation orientation) {
        switch (orientation) {
            case WALL:
                return PARAM_VALUE_TILT_ORIENTATION_WALL;
            case CEILING:
                return PARAM_VALUE_TILT_ORIENTATION_CEILING;
            case DESK:
                return PARAM_VALUE_TILT_ORIENTATION_DESK;
            default:
                throw new IllegalArgumentException("Illegal tilt orientation: " + orientation);
        }
    }

    /**
     * Matching is exact: "90" gives DESK, but " 90" or "+90" give NOT_APPLICABLE, and null is
     * accepted because equals is called on the constants.
     */
    public static TiltOrientation parseTiltOrientation(String orientationString) {
        // Unrecognised or empty values give N/A as default orientation instead of an error.
        if (PARAM_VALUE_TILT_ORIENTATION_CEILING.equals(orientationString)) {
            return TiltOrientation.CEILING;
        } else if (PARAM_VALUE_TILT_ORIENTATION_WALL.equals(orientationString)) {
            return TiltOrientation.WALL;
        } else if (PARAM_VALUE_TILT_ORIENTATION_DESK.equals(orientationString)) {
            return TiltOrientation.DESK;
        } else {
            return TiltOrientation.NOT_APPLICABLE;
        }
    }
}
