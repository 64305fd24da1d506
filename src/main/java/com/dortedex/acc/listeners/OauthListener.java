package com.dortedex.acc.listeners;

/**
 * Told how the OAuth access token exchange ended.
 */
public interface OauthListener {
    void onAccessTokenReceived();

    void onError();
}
