package com.dortedex.lib.vapix3.pwdgrp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A device user: name, password, primary group (e.g. "root" or "users"), secondary groups
 * (e.g. "admin", "operator", "viewer", "ptz") and an optional comment.
 */
public class VapixUser {
    private final String name;
    private final String password;
    private final String primaryGroup;
    private final List<String> secondaryGroups;
    private final String comment;

    public VapixUser(String name, String password, String primaryGroup, Collection<String> secondaryGroups,
                     String comment) {
        this.name = name;
        this.password = password;
        this.primaryGroup = primaryGroup;
        this.secondaryGroups = secondaryGroups == null ? Collections.<String>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(secondaryGroups));
        this.comment = comment;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getPrimaryGroup() {
        return primaryGroup;
    }

    public List<String> getSecondaryGroups() {
        return secondaryGroups;
    }

    public String getComment() {
        return comment;
    }

    /**
     * Leaves the password out, so the text is safe to log.
     */
    @Override
    public String toString() {
        return "VapixUser{" + name + ", group=" + primaryGroup + ", secondaryGroups=" + secondaryGroups + "}";
    }
}
