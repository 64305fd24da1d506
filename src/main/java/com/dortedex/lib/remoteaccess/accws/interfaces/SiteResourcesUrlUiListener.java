package com.dortedex.lib.remoteaccess.accws.interfaces;

import com.dortedex.lib.remoteaccess.async.NullException;

/**
 * A SiteResourcesUrlListener that may outlive its activity: it reaches the activity only while
 * one is attached.
 */
public abstract class SiteResourcesUrlUiListener<T> implements SiteResourcesUrlListener {
    private T callbackActivity;

    public void setCallbackActivity(T activity) {
        callbackActivity = activity;
    }

    public void removeCallbackActivity() {
        callbackActivity = null;
    }

    public T getAttachedActivity() throws NullException {
        if (callbackActivity == null) {
            throw new NullException("No activity attached");
        }
        return callbackActivity;
    }
}
