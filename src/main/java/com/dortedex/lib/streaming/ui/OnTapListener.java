package com.dortedex.lib.streaming.ui;

/**
 * A single tap on a VideoView.
 */
public interface OnTapListener {
    void onTap();
}
