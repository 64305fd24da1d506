package com.dortedex.acc.setup.installation;

/**
 * How a camera is mounted; parcelled by name.
 */
public enum TiltOrientation {
    WALL,
    CEILING,
    DESK,
    NOT_APPLICABLE
}
