/*
 * Pairs each recording state with an integer code; the static block indexes every constant by its
 * code, so valueOf(int) turns a stored code back into a constant and yields null when no constant
 * has it.
 */
package com.dortedex.acc.enums;

import java.util.HashMap;
import java.util.Map;

public enum RecordingStatus {
    UNKNOWN(0),
    ENABLED(1),
    DISABLED(2),
    NO_ACTION_RULE(3);

    private int value;
    private static Map map = new HashMap<>();
    private RecordingStatus(int value) {
        this.value = value;
    }
    static {
        for (RecordingStatus status : RecordingStatus.values()) {
            map.put(status.value, status);
        }
    }

    public int getValue() {
        return value;
    }

    public static RecordingStatus valueOf(int status) {
        return (RecordingStatus) map.get(status);
    }
}
