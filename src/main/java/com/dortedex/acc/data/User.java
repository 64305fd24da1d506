package com.dortedex.acc.data;

import com.dortedex.acc.enums.UserRole;
import com.dortedex.acc.helpers.UserRoleHelper;

/**
 * The device user the app is logged in as; its name follows from its role.
 */
public class User {
    private UserRole role = UserRole.UNKNOWN;

    public UserRole getRole() {
        return role;
    }

    public void setRole(UserRole role) {
        this.role = role == null ? UserRole.UNKNOWN : role;
    }

    public String getName() {
        return UserRoleHelper.toString(role);
    }
}
