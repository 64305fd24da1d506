/*
 * Stand-in for the native RTSP client library (com.dortedex.mobileapps.rtspclient.lib), which no
 * registry serves: the members the clip export calls.
 */
package com.dortedex.mobileapps.rtspclient.lib;

/**
 * The progress of an export, as a fraction from 0 to 1.
 */
public interface ProgressChangedListener {
    void onProgressChanged(double progress);
}
