/*
 * Maps the integer audio status codes kept in the database to enum constants and back.
 */
package com.dortedex.acc.device.audio;

import java.util.HashMap;
import java.util.Map;

public enum AudioStatus {
    DISABLED(0),
    ENABLED(1),
    UNSUPPORTED(2),
    UNKNOWN(3);

    private final int value;

    AudioStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    private static Map<Integer, AudioStatus> map = new HashMap<>();
    static {
        for (AudioStatus audioStatus : AudioStatus.values()) {
            map.put(audioStatus.value, audioStatus);
        }
    }

    /**
     * Looks up the reverse map built once at class load; codes other than 0 to 3 give null.
     */
    public static AudioStatus valueOf(int number) {
        return map.get(number);
    }
}
