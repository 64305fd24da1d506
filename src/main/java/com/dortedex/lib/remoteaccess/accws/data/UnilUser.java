package com.dortedex.lib.remoteaccess.accws.data;

/**
 * A device's own cloud user, made for its remote access.
 */
public class UnilUser {
    private final String username;

    public UnilUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
