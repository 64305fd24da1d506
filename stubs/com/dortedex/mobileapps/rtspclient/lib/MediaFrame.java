/*
 * Stand-in for the native RTSP client library (com.dortedex.mobileapps.rtspclient.lib), which no
 * registry serves: the members the clip export calls.
 */
package com.dortedex.mobileapps.rtspclient.lib;

/**
 * One frame of media as the native client delivers it; nothing reads its content here.
 */
public class MediaFrame {
}
