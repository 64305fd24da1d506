package com.dortedex.lib.multiview.stream;

/**
 * What a cell shows besides its name.
 */
public enum StreamViewState {
    LOADING,
    PLAYING,
    DISCONNECTED,
    UNAUTHORIZED,
    FAILED
}
