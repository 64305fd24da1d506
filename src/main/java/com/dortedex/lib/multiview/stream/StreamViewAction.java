package com.dortedex.lib.multiview.stream;

/**
 * What a cell does on a player error: show it (DEFAULT) or start the stream again (RESTART).
 */
public enum StreamViewAction {
    DEFAULT,
    RESTART
}
