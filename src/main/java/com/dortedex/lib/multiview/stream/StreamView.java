/*
 * Runs one multiview cell. start asks the resource for a snapshot and a stream request, the stream
 * plays in a VideoPlayer, and progress shows in the state icon or text. Player callbacks are
 * posted to the main looper before they touch views. The started flag gates every callback, and
 * requestCount discards answers to stream requests that a newer request has replaced. On stop, the
 * last played frame goes back to the resource, pending requests and any scheduled restart are
 * cancelled, and the player stops.
 */
package com.dortedex.lib.multiview.stream;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortedex.lib.multiview.R;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.player.VideoPlayer;
import com.dortedex.lib.streaming.player.VideoPlayerError;
import com.dortedex.lib.streaming.player.VideoPlayerState;
import com.dortedex.lib.streaming.ui.VideoView;

/**
 * A Multiview cell: the stream's name over its snapshot and video, with the state while it does
 * not play. Player errors show, or restart the stream after a pause, as the resource says.
 */
public class StreamView extends FrameLayout {
    /**
     * Pause before a restart when the resource's StreamViewAction for a player error is RESTART.
     */
    private static final long RESTART_DELAY_MILLIS = 2000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so stop can remove a pending restart with removeCallbacks.
     */
    private final Runnable restart = this::requestStream;
    private VideoView videoView;
    private ImageView snapshotView;
    private ImageView stateIcon;
    private TextView stateText;
    private TextView nameView;
    private VideoPlayer player;
    private StreamInfo streamInfo;
    private StreamViewResource resource;
    private boolean started;
    /**
     * Incremented for each stream request; a callback acts only while its captured number still
     * matches.
     */
    private int requestCount;

    public StreamView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        videoView = findViewById(R.id.multiview_cell_video);
        snapshotView = findViewById(R.id.multiview_cell_snapshot);
        stateIcon = findViewById(R.id.multiview_cell_state_icon);
        stateText = findViewById(R.id.multiview_cell_state_text);
        nameView = findViewById(R.id.multiview_cell_name);
        // One player and its listeners per inflated cell, reused across every later bind.
        player = new VideoPlayer(videoView);
        player.addStateChangedListener(state -> mainHandler.post(() -> onPlayerStateChanged(state)));
        player.addErrorListener(error -> mainHandler.post(() -> onPlayerError(error)));
    }

    public StreamInfo getStreamInfo() {
        return streamInfo;
    }

    /** Shows another stream; a resource of null shows the name only. */
    public void bind(StreamInfo streamInfo, StreamViewResource resource) {
        // Stops first so a recycled cell ends the previous stream through the old resource before
        // the new one is stored.
        stop();
        this.streamInfo = streamInfo;
        this.resource = resource;
        nameView.setText(streamInfo == null ? "" : streamInfo.getName());
        snapshotView.setImageDrawable(null);
        // Without a resource the cell shows the failed state, and start later returns without
        // doing anything.
        showState(resource == null ? StreamViewState.FAILED : StreamViewState.LOADING);
    }

    public void start() {
        // A second start while running, or a start without a resource, does nothing.
        if (started || resource == null) {
            return;
        }
        started = true;
        if (resource.getStreamViewConfig().contains(StreamViewConfig.SNAPSHOT)) {
            // Made visible again because onPlayerStateChanged hid the snapshot during the last
            // playback.
            snapshotView.setVisibility(VISIBLE);
            resource.requestSnapshot(snapshotView, new SnapshotRequestListener() {
                @Override
                public void onSnapshotRequestSuccess() {
                }

                @Override
                public void onSnapshotRequestError(SnapshotRequestError error) {
                    // A late snapshot failure is ignored once the video plays, so it does not
                    // cover the playing stream with an error state.
                    if (player.getState() == VideoPlayerState.PLAYING) {
                        return;
                    }
                    showState(error == SnapshotRequestError.DISCONNECTED ? StreamViewState.DISCONNECTED
                            : error == SnapshotRequestError.UNAUTHORIZED ? StreamViewState.UNAUTHORIZED
                            : StreamViewState.FAILED);
                }
            });
        }
        // With both SNAPSHOT and STREAM, the snapshot shows while the stream request runs.
        if (resource.getStreamViewConfig().contains(StreamViewConfig.STREAM)) {
            requestStream();
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        mainHandler.removeCallbacks(restart);
        // A frame is taken only while playing and before the player stops; otherwise nothing is
        // handed back.
        Bitmap lastFrame = player.getState() == VideoPlayerState.PLAYING ? videoView.getBitmap() : null;
        if (lastFrame != null) {
            resource.capturedSnapshot(lastFrame);
        }
        resource.cancelRequests();
        player.stopStreamAsync();
        // Resets to loading so a stopped cell does not keep showing a playing or error state.
        showState(StreamViewState.LOADING);
    }

    private void requestStream() {
        // Example: start, stop, start issues requests 1 and 2; a late success for request 1 sees
        // requestCount 2 and is dropped.
        final int request = ++requestCount;
        showState(StreamViewState.LOADING);
        resource.getStreamRequest(new StreamRequestListener() {
            @Override
            public void onStreamRequestSuccess(StreamRequest streamRequest) {
                if (started && request == requestCount) {
                    player.startStreamAsync(streamRequest);
                }
            }

            @Override
            public void onStreamRequestError(StreamRequestStatus status) {
                if (started && request == requestCount) {
                    // PENDING maps to LOADING, so a device not yet known keeps showing loading.
                    showState(status == StreamRequestStatus.DISCONNECTED ? StreamViewState.DISCONNECTED
                            : status == StreamRequestStatus.UNAUTHORIZED ? StreamViewState.UNAUTHORIZED
                            : StreamViewState.LOADING);
                }
            }
        });
    }

    private void onPlayerStateChanged(VideoPlayerState state) {
        // Only PLAYING changes the view here; other player states leave the current state shown.
        if (started && state == VideoPlayerState.PLAYING) {
            snapshotView.setVisibility(GONE);
            showState(StreamViewState.PLAYING);
        }
    }

    private void onPlayerError(VideoPlayerError error) {
        // Errors after stop, or while the player still reports playing, are ignored.
        if (!started || player.getState() == VideoPlayerState.PLAYING) {
            return;
        }
        snapshotView.setVisibility(VISIBLE);
        if (resource.getStreamViewAction(error) == StreamViewAction.RESTART) {
            showState(StreamViewState.LOADING);
            // After 2000 ms the restart reruns requestStream, which raises requestCount; stop
            // removes a restart still pending.
            mainHandler.postDelayed(restart, RESTART_DELAY_MILLIS);
        } else {
            showState(error == VideoPlayerError.UNAUTHORIZED ? StreamViewState.UNAUTHORIZED
                    : error == VideoPlayerError.CONNECTION_LOST ? StreamViewState.DISCONNECTED
                    : StreamViewState.FAILED);
        }
    }

    private void showState(StreamViewState state) {
        // A resource drawable replaces the text. PLAYING has no string, so without a drawable both
        // the icon and the text are hidden.
        Integer drawable = resource == null ? null : resource.getDrawableResourceFor(state);
        stateIcon.setVisibility(drawable == null ? GONE : VISIBLE);
        if (drawable != null) {
            stateIcon.setImageResource(drawable);
        }
        int text = state == StreamViewState.LOADING ? R.string.multiview_state_loading
                : state == StreamViewState.DISCONNECTED ? R.string.multiview_state_disconnected
                : state == StreamViewState.UNAUTHORIZED ? R.string.multiview_state_unauthorized
                : state == StreamViewState.FAILED ? R.string.multiview_state_failed : 0;
        stateText.setVisibility(drawable == null && text != 0 ? VISIBLE : GONE);
        if (text != 0) {
            stateText.setText(text);
        }
    }
}
