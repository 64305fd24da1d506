package com.dortedex.lib.streaming.player;

/**
 * STARTING from startStreamAsync until the first frame, then PLAYING until the stream stops.
 */
public enum VideoPlayerState {
    STOPPED,
    STARTING,
    PLAYING
}
