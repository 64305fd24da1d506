package com.dortedex.lib.multiview.stream;

/**
 * What a cell shows: a snapshot until the stream plays, and/or the stream.
 */
public enum StreamViewConfig {
    SNAPSHOT,
    STREAM
}
