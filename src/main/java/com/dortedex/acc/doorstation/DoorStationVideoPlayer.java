/*
 * Plays a door station's live video through a VideoPlayer fed by a LiveVideoStreamer and restarts
 * the stream after player errors, up to three restarts per start. Before a restart it may lower
 * the stored resolution setting. Player state changes go straight to the single registered
 * StateChangeListener. Errors reach the ErrorListener only once the restarts are used up. The
 * retry counter is shared between the error callback and startStreamAsync, which resets it.
 * stopAndRelease detaches all callbacks before stopping.
 */
package com.dortedex.acc.doorstation;

import android.content.Context;

import com.dortedex.acc.doorstation.callhandling.DoorStation;
import com.dortedex.acc.helpers.SettingsPrefsHelper;
import com.dortedex.acc.video.live.LiveVideoStreamer;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.audio.AudioStreamType;
import com.dortedex.lib.streaming.player.VideoPlayer;
import com.dortedex.lib.streaming.player.VideoPlayerError;
import com.dortedex.lib.streaming.player.VideoPlayerState;
import com.dortedex.lib.streaming.ui.VideoView;

class DoorStationVideoPlayer {

    interface StateChangeListener {
        void onStateChanged(VideoPlayerState state);
    }


    interface ErrorListener {
        void onError(VideoPlayerError error);
    }

    /**
     * The counter starts at 0 and retryStream increments it before each restart. So errors one to
     * three each trigger a restart, and the fourth error is passed to the ErrorListener.
     */
    private static final int MAX_STREAMING_RETRIES = 3;

    private final VideoPlayer.StateChangedListener videoPlayerStateChangedListener = new VideoPlayer
            .StateChangedListener() {
        @Override
        public void onStateChanged(VideoPlayerState state) {
            notifyStateChanged(state);
        }
    };
    /**
     * Handles an error from the player. RENDER_TIMEOUT drops to low resolution if possible and
     * still retries. UNSUPPORTED_MEDIA stops retrying when no drop is possible. Any other error
     * retries with unchanged settings.
     */
    private final VideoPlayer.ErrorListener videoPlayerErrorListener = new VideoPlayer.ErrorListener() {
        @Override
        public void onError(VideoPlayerError error) {
            AxisLog.d("Video player error: " + error);
            switch (error) {
                case UNSUPPORTED_MEDIA:
                    //Without a lower resolution to fall back to, stop retrying
                    if (!trySetLowVideoResolution()) {
                        // Setting the counter to the cap makes the check below report the error at
                        // once instead of restarting.
                        nbrOfConnectionRetries = MAX_STREAMING_RETRIES;
                    }
                    break;
                case RENDER_TIMEOUT:
                    trySetLowVideoResolution();
                    break;
                default:
                    AxisLog.d("Unhandled error " + error);
            }
            if (isMaximumRetriesReached()) {
                AxisLog.d("Max number of retries reached");
                notifyVideoError(error);
            } else {
                retryStream();
            }
        }
    };

    /**
     * Restarts made since the last startStreamAsync. It is reset there and incremented only in
     * retryStream.
     */
    private int nbrOfConnectionRetries = 0;
    private SettingsPrefsHelper settingsPrefsHelper;
    private VideoPlayer videoPlayer;
    private LiveVideoStreamer liveVideoStreamer;

    private StateChangeListener stateChangeListener;
    private ErrorListener errorListener;

    /**
     * Builds the player on the given view and a streamer for the door station's camera and
     * password. The overlay is disabled and audio uses the voice-call stream type.
     */
    DoorStationVideoPlayer(Context context, VideoView videoView, DoorStation doorStation) {
        settingsPrefsHelper = new SettingsPrefsHelper(context);
        videoPlayer = new VideoPlayer(videoView);
        liveVideoStreamer = new LiveVideoStreamer(videoPlayer, doorStation.toCamera(), doorStation.getPassword(),
                context)
                .overlayDisabled(true)
                .audioStreamType(AudioStreamType.STREAM_VOICE_CALL);
        configureVideoPlayerCallbacks();
    }

    /**
     * Takes collaborators that are already built and hooks the same player callbacks as the other
     * constructor.
     */
    DoorStationVideoPlayer(VideoPlayer videoPlayer,
                           LiveVideoStreamer liveVideoStreamer,
                           SettingsPrefsHelper settingsPrefsHelper) {
        this.settingsPrefsHelper = settingsPrefsHelper;
        this.videoPlayer = videoPlayer;
        this.liveVideoStreamer = liveVideoStreamer;
        configureVideoPlayerCallbacks();
    }

    void startStreamAsync() {
        // A fresh start gets the full three restarts, whatever earlier errors used.
        nbrOfConnectionRetries = 0;
        startLiveVideoAsync();
    }

    void stopStreamAsync() {
        videoPlayer.stopStreamAsync();
    }

    /**
     * Only one listener is held, so adding replaces any previous one.
     */
    void addStateChangedListener(StateChangeListener listener) {
        this.stateChangeListener = listener;
    }

    void removeStateChangedListener(StateChangeListener listener) {
        // Clears only when the same instance is registered, so removing a stale listener cannot
        // drop a newer one.
        if (listener == this.stateChangeListener) {
            this.stateChangeListener = null;
        }
    }

    void addErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    void removeErrorListener(ErrorListener listener) {
        if (listener == this.errorListener) {
            this.errorListener = null;
        }
    }

    VideoPlayerState getState() {
        return videoPlayer.getState();
    }

    void setAudioOn(boolean on) {
        videoPlayer.setAudioOn(on);
    }

    void stopAndRelease() {
        // Callbacks are detached before the stop, so events the stop produces reach no listener.
        videoPlayer.removeErrorListener(videoPlayerErrorListener);
        videoPlayer.removeStateChangedListener(videoPlayerStateChangedListener);
        stateChangeListener = null;
        errorListener = null;
        stopStreamAsync();
    }

    private void configureVideoPlayerCallbacks() {
        videoPlayer.addStateChangedListener(videoPlayerStateChangedListener);
        videoPlayer.addErrorListener(videoPlayerErrorListener);
    }

    private boolean trySetLowVideoResolution() {
        // Returns true only if high resolution was on and has now been turned off. When it is
        // already off, it returns false and nothing changes.
        boolean switchToLowResolution = settingsPrefsHelper.useHighResolution();
        if (switchToLowResolution) {
            settingsPrefsHelper.setUseHighResolution(false);
            AxisLog.d("Switching to use low video resolution");
        }
        return switchToLowResolution;
    }

    private void retryStream() {
        if (isMaximumRetriesReached()) {
            return;
        }
        nbrOfConnectionRetries++;
        AxisLog.d("Stream restart number: " + nbrOfConnectionRetries + "/" + MAX_STREAMING_RETRIES);
        startLiveVideoAsync();
    }

    private boolean isMaximumRetriesReached() {
        return nbrOfConnectionRetries >= MAX_STREAMING_RETRIES;
    }

    private void startLiveVideoAsync() {
        liveVideoStreamer.startLiveVideoAsync();
    }

    private void notifyStateChanged(VideoPlayerState state) {
        // The field is read once, so the null check and the call use the same reference.
        StateChangeListener listener = stateChangeListener;
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    private void notifyVideoError(VideoPlayerError error) {
        ErrorListener listener = errorListener;
        if (listener != null) {
            listener.onError(error);
        }
    }
}
