/*
 * Gives user roles the integer codes 0 to 3 and builds a code-to-role table at class load;
 * valueOf(int) returns null for any code outside that set.
 */
package com.dortedex.acc.enums;

import java.util.HashMap;
import java.util.Map;

public enum UserRole {
    UNKNOWN(0),
    VIEWER(1),
    OPERATOR(2),
    ADMIN(3);

    private final int value;
    private static Map map = new HashMap<>();

    UserRole(int value) {
        this.value = value;
    }

    static {
        for (UserRole userRole : UserRole.values()) {
            map.put(userRole.value, userRole);
        }
    }

    public static UserRole valueOf(int userRole) {
        return (UserRole) map.get(userRole);
    }

    public int getValue() {
        return value;
    }
}
