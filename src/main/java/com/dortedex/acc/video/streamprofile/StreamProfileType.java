package com.dortedex.acc.video.streamprofile;

/**
 * The app's two stream profiles on a device, ACC_Low and ACC_High; any other profile is UNKNOWN.
 * Stored by name in the stream_profile table.
 */
public enum StreamProfileType {
    LOW,
    HIGH,
    UNKNOWN
}
