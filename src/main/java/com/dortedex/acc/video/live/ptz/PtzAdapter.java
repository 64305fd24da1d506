/*
 * Keeps a PTZ control overlay in step with the video: the overlay is active only while the player
 * is PLAYING and is resized to the video view's bounds on each layout change.
 */
package com.dortedex.acc.video.live.ptz;

import android.view.View;

import com.dortedex.lib.ptz.PtzView;
import com.dortedex.lib.streaming.player.VideoPlayer;
import com.dortedex.lib.streaming.player.VideoPlayerState;
import com.dortedex.lib.streaming.ui.VideoView;

public class PtzAdapter implements VideoPlayer.StateChangedListener, View.OnLayoutChangeListener {

    private final VideoView videoView;
    private final PtzView ptzView;
    private final VideoPlayer videoPlayer;

    /**
     * Registers itself with both the player and the view here, so cleanup must be called to
     * unregister it.
     */
    public PtzAdapter(VideoPlayer videoPlayer, VideoView videoView, PtzView ptzView) {
        this.videoPlayer = videoPlayer;
        videoPlayer.addStateChangedListener(this);
        this.ptzView = ptzView;
        this.videoView = videoView;
        videoView.addOnLayoutChangeListener(this);
    }

    public void cleanup() {
        videoPlayer.removeStateChangedListener(this);
        videoView.removeOnLayoutChangeListener(this);
    }

    @Override
    public void onStateChanged(VideoPlayerState state) {
        // Any state other than PLAYING turns the control view off.
        ptzView.setControlViewActive(state == VideoPlayerState.PLAYING);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Passes the view's new bounds; the old ones are ignored.
        ptzView.resizeControlView(left, top, right, bottom);
    }
}
