/*
 * Stand-in for a network camera / door station / recorder (a VAPIX device), written for this
 * project's tests and runs. Not the device maker's firmware.
 */
package com.dortedex.stubs.device;

import java.util.ArrayList;
import java.util.List;

/**
 * {@code /axis-cgi/pwdgrp.cgi?action=add&user=..&pwd=..&grp=..&sgrp=a:b[&comment=..]}: adds a user,
 * who can then log in, with its primary and secondary groups; answers "Created account &lt;user&gt;."
 * or "Error: this user name already exists.". On a locked device (no root password) this request
 * for the root user needs no credentials and unlocks the device.
 * {@code action=update&user=..&pwd=..}: gives a user a new password; "Modified account &lt;user&gt;."
 * or "Error: no such user.".
 */
final class PwdGrpCgi implements Cgi {
    static final String PATH = "/axis-cgi/pwdgrp.cgi";
    static final String ROOT = "root";

    private final DeviceStandIn device;

    PwdGrpCgi(DeviceStandIn device) {
        this.device = device;
    }

    /** The request that a locked device answers: adding the root user. */
    static boolean isUnlockRequest(HttpRequest request) {
        return PATH.equals(request.path) && "add".equals(request.param("action")) && ROOT.equals(request.param("user"));
    }

    @Override
    public HttpResponse handle(HttpRequest request) {
        if ("update".equals(request.param("action"))) {
            return update(request.param("user"), request.param("pwd"));
        }
        if (!"add".equals(request.param("action"))) {
            return HttpResponse.ok("Error: action '" + request.param("action") + "' is not supported.\n");
        }
        String user = request.param("user");
        String password = request.param("pwd");
        if (user == null || user.isEmpty() || password == null || password.isEmpty()) {
            return HttpResponse.ok("Error: a user name and a password are needed.\n");
        }
        if (device.users().containsKey(user)) {
            return HttpResponse.ok("Error: this user name already exists.\n");
        }
        List<String> secondary = new ArrayList<>();
        for (String group : request.params.getOrDefault("sgrp", "").split(":")) {
            if (!group.isEmpty()) {
                secondary.add(group);
            }
        }
        device.addUser(user, password, request.params.getOrDefault("grp", "users"), secondary.toArray(new String[0]));
        if (ROOT.equals(user)) {
            device.locked(false);
        }
        return HttpResponse.ok("Created account " + user + ".\n");
    }

    private HttpResponse update(String user, String password) {
        if (user == null || !device.users().containsKey(user)) {
            return HttpResponse.ok("Error: no such user.\n");
        }
        if (password == null || password.isEmpty()) {
            return HttpResponse.ok("Error: a password is needed.\n");
        }
        List<String> groups = device.userGroups(user);
        device.addUser(user, password, groups.get(0), groups.subList(1, groups.size()).toArray(new String[0]));
        return HttpResponse.ok("Modified account " + user + ".\n");
    }
}
