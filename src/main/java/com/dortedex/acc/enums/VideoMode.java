package com.dortedex.acc.enums;

/**
 * What the video screen shows: live video or recordings.
 */
public enum VideoMode {
    LIVE,
    PLAYBACK
}
