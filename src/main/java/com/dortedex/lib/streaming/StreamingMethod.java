package com.dortedex.lib.streaming;

/**
 * How RTSP reaches the device: tunnelled over HTTP, or over HTTPS (TLS).
 */
public enum StreamingMethod {
    RTSP_OVER_HTTP,
    RTSP_OVER_HTTPS
}
