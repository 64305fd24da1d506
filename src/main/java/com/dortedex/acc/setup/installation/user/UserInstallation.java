/*
 * Sets up the site administrator account on one device through the pwdgrp client, then tries to
 * move root from its default password to the site password, all as one chained Bolts task.
 * installUsersAsync runs installAccAdminAsync first and runs replaceDefaultRootPasswordAsync only
 * if that step succeeds. A failure in the account step reaches the caller wrapped in
 * UserInstallationException by TranslateErrorContinuation. A failed root change is only logged, so
 * the root step never faults the task.
 */
package com.dortedex.acc.setup.installation.user;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.setup.installation.DeviceInstallationData;
import com.dortedex.acc.setup.installation.DeviceInstallationInstruction;
import com.dortedex.acc.setup.installation.TranslateErrorContinuation;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.pwdgrp.PwdGrpClient;
import com.dortedex.lib.vapix3.pwdgrp.VapixUser;

import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;

/**
 * Gives a device the site's administrator: the user ACCAdmin with the site password, added or, if
 * it exists, given that password. As on recorders, root's default password is then replaced by
 * the site password (a root with another password is left as it is). Logs in with the
 * credentials the wizard found for the device.
 */
public class UserInstallation {

    private static final String ACC_ADMIN_USER = "ACCAdmin";
    private static final String ROOT_USER = "root";
    private static final String DEFAULT_ROOT_PASSWORD = "pass";
    private static final String PRIMARY_GROUP = "root";
    /**
     * The account gets all four of these as secondary groups, on top of the primary group.
     */
    private static final Collection<String> SECONDARY_GROUPS = Arrays.asList("admin", "operator", "viewer", "ptz");
    private static final String COMMENT = "Camera Companion";

    /**
     * Both steps share this client. The second constructor lets a caller supply its own.
     */
    private final PwdGrpClient pwdGrpClient;

    public UserInstallation() {
        this(new PwdGrpClient());
    }

    public UserInstallation(PwdGrpClient pwdGrpClient) {
        this.pwdGrpClient = pwdGrpClient;
    }

    public Task<Void> installUsersAsync(final DeviceInstallationInstruction instruction, DeviceInstallationData data,
                                        final String password, final CancellationToken ct) {
        AxisLog.i("Installing the site user on device " + instruction);
        // This device carries the credentials the wizard found, and only the account step uses it.
        // The root step builds its own device.
        final VapixDevice device = instruction.toVapixDevice();
        // onSuccessTask skips the root step when the account step faulted or was cancelled. The
        // root password is therefore only touched once the administrator has the site password.
        return installAccAdminAsync(device, password, ct)
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        return replaceDefaultRootPasswordAsync(instruction, password, ct);
                    }
                })
                .continueWith(new TranslateErrorContinuation<UserInstallationException>(UserInstallationException.class) {
                    @Override
                    protected UserInstallationException createException(Exception e) {
                        return new UserInstallationException("Failed to install the site user", e);
                    }
                });
    }

    private Task<Void> installAccAdminAsync(final VapixDevice device, final String password, final CancellationToken ct) {
        // Logged in as ACCAdmin with the site password already: nothing to change.
        if (ACC_ADMIN_USER.equals(device.getUsername()) && password.equals(device.getPassword())) {
            return Task.forResult(null);
        }
        // Built only when the shortcut above does not apply. The same account data is used whether
        // the add succeeds or falls back to a password change.
        VapixUser accAdmin = new VapixUser(ACC_ADMIN_USER, password, PRIMARY_GROUP, SECONDARY_GROUPS, COMMENT);
        return pwdGrpClient.addUserAsync(device, ct, accAdmin)
                .continueWithTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        // A failed add becomes a password change only when the device reports that
                        // the name exists. Any other fault, and any success, passes on unchanged
                        // because the same task is returned.
                        if (task.isFaulted() && isUserExistsError(task.getError())) {
                            AxisLog.d("ACCAdmin exists on " + device.getSerialNumber() + ", setting its password");
                            return pwdGrpClient.updateUserPasswordAsync(device, ct, ACC_ADMIN_USER, password);
                        }
                        return task;
                    }
                });
    }

    /** pwdgrp.cgi answers "Error: this user name already exists." */
    private static boolean isUserExistsError(Exception error) {
        // Both checks must hold, and a null message counts as a different error. The match ignores
        // case, so "Error: this user name already exists." lowered to "error: this user name
        // already exists." contains "already exists".
        return error instanceof InvalidServerResponseVapixException && error.getMessage() != null
                && error.getMessage().toLowerCase(Locale.US).contains("already exists");
    }

    private Task<Void> replaceDefaultRootPasswordAsync(DeviceInstallationInstruction instruction, String password,
                                                       CancellationToken ct) {
        // Logs in as root with the default password rather than with the found credentials, so the
        // change can only succeed while root still has that default. Address, port and serial
        // number come from the instruction.
        VapixDevice root = new VapixDevice(instruction.getAddress(), instruction.getPort(), ROOT_USER,
                DEFAULT_ROOT_PASSWORD, instruction.getSerialNumber());
        return pwdGrpClient.updateUserPasswordAsync(root, ct, ROOT_USER, password)
                .continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) {
                        AxisLog.d(task.isFaulted() ? "Root keeps a password of its own." : "Root now has the site password.");
                        return null;
                    }
                });
    }
}
