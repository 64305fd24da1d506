package com.dortedex.lib.vapix3.nvr.device.share;

/**
 * The share the recorder made for a camera: its path and the login the camera uses for it.
 */
public class NvrAddedNetworkShareResponse {
    private final String sharePath;
    private final String username;
    private final String password;

    public NvrAddedNetworkShareResponse(String sharePath, String username, String password) {
        this.sharePath = sharePath;
        this.username = username;
        this.password = password;
    }

    public String getSharePath() {
        return sharePath;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Leaves the password out, so the text is safe to log.
     */
    @Override
    public String toString() {
        return "NvrAddedNetworkShareResponse{sharePath=" + sharePath + ", username=" + username + "}";
    }
}
