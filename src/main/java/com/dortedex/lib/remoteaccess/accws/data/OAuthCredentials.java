package com.dortedex.lib.remoteaccess.accws.data;

/**
 * An OAuth access token and its secret, as the cloud gives them to a signed-in user.
 */
public class OAuthCredentials {
    private final String token;
    private final String secret;

    public OAuthCredentials(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }

    public String getToken() {
        return token;
    }

    public String getSecret() {
        return secret;
    }
}
