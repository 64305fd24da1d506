/*
 * Starts live playback of one camera on a supplied VideoPlayer by building a stream request and
 * handing it to the player. Overlay and audio settings are forwarded to the internal request
 * builder and affect the requests it builds after they are set.
 */
package com.dortedex.acc.video.live;

import android.content.Context;

import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.data.Camera;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.audio.AudioStreamType;
import com.dortedex.lib.streaming.player.VideoPlayer;

public class LiveVideoStreamer {
    private final VideoPlayer videoPlayer;
    private final LiveStreamRequestBuilder requestBuilder;

    public LiveVideoStreamer(VideoPlayer videoPlayer, Camera camera, String cellId, Context context) {
        this.videoPlayer = videoPlayer;
        this.requestBuilder = new LiveStreamRequestBuilder(camera, cellId, context);
    }

    public boolean isOverlayDisabled() {
        return requestBuilder.isOverlayDisabled();
    }

    public LiveVideoStreamer overlayDisabled(boolean overlayDisabled) {
        requestBuilder.overlayDisabled(overlayDisabled);
        return this;
    }

    public LiveVideoStreamer audioStreamType(AudioStreamType audioStreamType) {
        requestBuilder.audioStreamType(audioStreamType);
        return this;
    }

    /**
     * The profile type comes from the resolution setting. The returned task yields the stream URL
     * once the request has been passed to the player; the value returned by startStreamAsync plays
     * no part in it.
     */
    public Task<String> startLiveVideoAsync() {
        return requestBuilder.buildRequestAsync().onSuccess(new Continuation<StreamRequest, String>() {
            @Override
            public String then(Task<StreamRequest> task) {
                videoPlayer.startStreamAsync(task.getResult());
                return task.getResult().getUrl();
            }
        });
    }
}
