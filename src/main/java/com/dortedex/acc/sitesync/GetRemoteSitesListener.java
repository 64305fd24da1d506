package com.dortedex.acc.sitesync;

import android.app.Activity;

import com.dortedex.lib.remoteaccess.async.ErrorListener;
import com.dortedex.lib.remoteaccess.async.NullException;

/**
 * Told when a RemoteSitesManager run is done. It may outlive the activity that waits for it, so
 * it reaches the activity only while one is attached.
 */
public abstract class GetRemoteSitesListener<T extends Activity> implements ErrorListener {
    private T callbackActivity;

    public abstract void onAllSitesDone();

    @Override
    public abstract void onError();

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
