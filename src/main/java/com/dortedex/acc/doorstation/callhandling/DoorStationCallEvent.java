package com.dortedex.acc.doorstation.callhandling;

/**
 * What can happen to a door station call: events from the door station's push messages (remote)
 * and from the user or the call screen.
 */
public enum DoorStationCallEvent {
    INITIATED_BY_REMOTE,
    ACCEPTED_BY_REMOTE,
    NO_ANSWER_BY_REMOTE,
    UNKNOWN,
    ANSWERED_BY_USER,
    DECLINED_BY_USER,
    HANG_UP_BY_USER,
    ABANDON_CALL,
    FAILED,
    TIMEOUT_REACHED
}
