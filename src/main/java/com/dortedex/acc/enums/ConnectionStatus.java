/*
 * Maps connection states to fixed integer codes and back; a static table filled once at class load
 * lets valueOf(int) return the constant for a code, or null for an unmapped code.
 */
package com.dortedex.acc.enums;

import java.util.HashMap;
import java.util.Map;

public enum ConnectionStatus {
    UNKNOWN(0),
    CONNECTED(1),
    DISCONNECTED(2),
    INVALID_CREDENTIALS(3);

    private final int value;
    private static Map map = new HashMap<>();
    private ConnectionStatus(int value) {
        this.value = value;
    }
    static {
        for (ConnectionStatus status : ConnectionStatus.values()) {
            map.put(status.value, status);
        }
    }

    public static ConnectionStatus valueOf(int status) {
        return (ConnectionStatus) map.get(status);
    }

    public int getValue() {
        return value;
    }
}
