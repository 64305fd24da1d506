/*
 * Starts playback of a recorded event by asking the request builder for a stream request and, once
 * that task completes, handing its result to the video player. playEventAsync returns at once
 * without waiting for either step. Failures are only logged and never reach the caller.
 */
package com.dortedex.acc.video.playback;

import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.player.VideoPlayer;
import com.dortedex.lib.timeline.EventDb;

public class PlaybackVideoStreamer {

    private final VideoPlayer videoPlayer;
    private final EventStreamRequestBuilder requestBuilder;

    public PlaybackVideoStreamer(VideoPlayer videoPlayer,
                                 EventStreamRequestBuilder requestBuilder) {
        this.videoPlayer = videoPlayer;
        this.requestBuilder = requestBuilder;
    }

    public void playEventAsync(final String recordingId, final long playbackTimeStamp, final EventDb eventDb) {
        requestBuilder
                .buildRequestAsync(recordingId, playbackTimeStamp, eventDb)
                .continueWith(new Continuation<StreamRequest, Void>() {
                    @Override
                    public Void then(Task<StreamRequest> streamRequestTask) throws Exception {
                        // Only a faulted build task is caught here. The error is logged and the
                        // continuation ends without starting a stream.
                        if (streamRequestTask.isFaulted()) {
                            AxisLog.e("Unable to build eventStreamRequest");
                            return null;
                        }
                        // The player's own asynchronous start is not awaited, so this continuation
                        // finishes as soon as the call returns.
                        videoPlayer.startStreamAsync(streamRequestTask.getResult());
                        return null;
                    }
                });
    }
}
