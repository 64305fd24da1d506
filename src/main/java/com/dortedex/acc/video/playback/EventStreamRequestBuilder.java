/*
 * Builds a playback stream request for a recording in two steps: the RTSP URL is looked up on a
 * background thread, then a continuation combines it with camera settings and the event's width,
 * height and frame rate. The choice between RTSP over HTTPS and RTSP over HTTP depends on the URL
 * and the camera serial number. A failed URL lookup produces a task that completes normally with a
 * null request, while an exception thrown inside the continuation faults the returned task.
 */
package com.dortedex.acc.video.playback;

import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.connectionconfiguration.HttpsUrlHelper;
import com.dortedex.acc.data.Camera;
import com.dortedex.acc.video.VideoUrlHelper;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.data.Resolution;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.StreamingHelper;
import com.dortedex.lib.streaming.StreamingMethod;
import com.dortedex.lib.timeline.EventDb;

import java.util.Map;
import java.util.concurrent.Callable;

public class EventStreamRequestBuilder {
    private final Camera camera;
    private final VideoUrlHelper videoUrlHelper;

    public EventStreamRequestBuilder(Camera camera, VideoUrlHelper videoUrlHelper) {
        this.camera = camera;
        this.videoUrlHelper = videoUrlHelper;
    }

    Task<StreamRequest> buildRequestAsync(final String recordingId
            , final long targetTimeInMillis, final EventDb eventDb) {
        // The URL lookup runs off the calling thread, so callers get the task back at once.
        return Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return videoUrlHelper.getRtspRecordingUrl(recordingId).toString();
            }
        }).continueWith(new Continuation<String, StreamRequest>() {
            @Override
            public StreamRequest then(Task<String> taskUrl) throws Exception {
                // The lookup error is logged and dropped here, so the returned task is not
                // faulted; its result is null instead.
                if (taskUrl.isFaulted()) {
                    AxisLog.e("Unable to get RTSP url");
                    return null;
                }

                String rtspUrl = taskUrl.getResult();
                // The extra headers are derived from the resolved URL, so they must be fetched
                // after the lookup and not before it.
                Map<String, String> additionalHeaders = videoUrlHelper.getAdditionalHeaders(rtspUrl);
                StreamingMethod streamingMethod = HttpsUrlHelper.shouldUseHttps(rtspUrl, camera.getSerialNumber())
                        ? StreamingMethod.RTSP_OVER_HTTPS
                        : StreamingMethod.RTSP_OVER_HTTP;

                return new StreamRequest.Builder()
                        .url(rtspUrl)
                        .streamingMethod(streamingMethod)
                        .additionalHeaders(additionalHeaders)
                        .streamAuthenticationMethod(camera.getStreamAuthenticationMethod())
                        .targetTimeInMillis(targetTimeInMillis)
                        .resolution(new Resolution(eventDb.getWidth(), eventDb.getHeight()))
                        .renderTimeoutInMillis(StreamingHelper.calculateRenderingTimeoutInMillis(eventDb.getFrameRate()))
                        .cameraFirmwareVersion(camera.getFirmwareVersion())
                        .frameRate(eventDb.getFrameRate())
                        .build();
            }
        });
    }
}
