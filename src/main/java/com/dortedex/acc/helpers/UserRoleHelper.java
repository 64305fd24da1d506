package com.dortedex.acc.helpers;

import com.dortedex.acc.enums.UserRole;

/**
 * The device user that the app logs in as for each role; each has the site password.
 */
public final class UserRoleHelper {
    private UserRoleHelper() {
    }

    /**
     * Gives null for UNKNOWN, which has no user.
     */
    public static String toString(UserRole userRole) {
        if (userRole == null) {
            return null;
        }
        switch (userRole) {
            case ADMIN:
                return "ACCAdmin";
            case OPERATOR:
                return "ACCOperator";
            case VIEWER:
                return "ACCViewer";
            default:
                return null;
        }
    }
}
