package com.dortedex.lib.streaming.player;

/**
 * Why a stream stopped with an error. The names are logged.
 */
public enum VideoPlayerError {
    /** The stream did not play within the setup time. */
    STREAM_SETUP_TIMEOUT,
    /** No frame came within the request's render timeout while playing. */
    RENDER_TIMEOUT,
    /** The device has no video for the request, or refused its media type (RTSP 415). */
    UNSUPPORTED_MEDIA,
    /** The device refused the credentials (HTTP or RTSP 401). */
    UNAUTHORIZED,
    /** The device answered with another HTTP or RTSP error. */
    STREAM_ERROR,
    /** The device could not be reached, or the connection was lost. */
    CONNECTION_LOST
}
