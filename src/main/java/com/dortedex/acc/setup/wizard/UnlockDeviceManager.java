/*
 * Unlocks a device by adding a fixed user account to it through the password-group client.
 * unlockDevice builds the device from the address and port, builds the user from the constants
 * below, and returns the client's asynchronous Task, which the caller's token can cancel.
 */
package com.dortedex.acc.setup.wizard;

import bolts.CancellationToken;
import bolts.Task;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.pwdgrp.PwdGrpClient;
import com.dortedex.lib.vapix3.pwdgrp.VapixUser;

import java.util.ArrayList;
import java.util.Collection;

public class UnlockDeviceManager {

    private static final String USERNAME = "root";
    private static final String PASSWORD = "pass";
    private static final String PRIMARY_GROUP = "root";
    private static final String SECONDARY_GROUP_ADMIN = "admin";
    private static final String SECONDARY_GROUP_OPERATOR = "operator";
    private static final String SECONDARY_GROUP_VIEWER = "viewer";
    private static final String SECONDARY_GROUP_PTZ = "ptz";
    /**
     * Built once by the static block and shared by every user created here: admin, operator,
     * viewer and ptz.
     */
    private static Collection<String> SECONDARY_GROUPS = new ArrayList<>();

    static {
        SECONDARY_GROUPS.add(SECONDARY_GROUP_ADMIN);
        SECONDARY_GROUPS.add(SECONDARY_GROUP_OPERATOR);
        SECONDARY_GROUPS.add(SECONDARY_GROUP_VIEWER);
        SECONDARY_GROUPS.add(SECONDARY_GROUP_PTZ);
    }

    public static Task<Void> unlockDevice(String ipAddress, int port, CancellationToken cancellationToken) {
        // Creates a new client for each call, so no client state carries over between calls.
        PwdGrpClient pwdGrpClient = new PwdGrpClient();

        return pwdGrpClient.addUserAsync(createVapixDevice(ipAddress, port), cancellationToken, createUnlockDeviceUser());
    }

    private static VapixUser createUnlockDeviceUser() {
        return new VapixUser(USERNAME, PASSWORD, PRIMARY_GROUP, SECONDARY_GROUPS, null);
    }

    private static VapixDevice createVapixDevice(String ipAddress, int port) {
        return new VapixDevice(ipAddress, port, null, null, null);
    }
}
