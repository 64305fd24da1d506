package com.dortedex.lib.streaming.authentication;

/**
 * Where a stream request authenticates: in the HTTP tunnel or in RTSP itself. Stored by name.
 */
public enum StreamAuthenticationMethod {
    HTTP,
    RTSP
}
