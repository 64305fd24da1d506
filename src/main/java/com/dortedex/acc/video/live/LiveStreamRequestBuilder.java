/*
 * Builds the StreamRequest used to start live RTSP playback for one camera, in three asynchronous
 * steps. First it picks a HIGH or LOW profile type, taken from the caller or from the user's
 * resolution setting. Next it turns that type into a StreamProfile: fixed values for tunnel
 * cameras, otherwise the profile stored for the camera and video source. Last it derives the URL,
 * headers, transport, resolution, frame rate and render timeout from that profile. The overlay and
 * audio stream type settings live on the builder and are read while the request is assembled.
 */
package com.dortedex.acc.video.live;

import android.content.Context;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.connectionconfiguration.HttpsUrlHelper;
import com.dortedex.acc.data.Camera;
import com.dortedex.acc.helpers.SettingsPrefsHelper;
import com.dortedex.acc.tunnel.TunnelCamerasCache;
import com.dortedex.acc.video.VideoUrlHelper;
import com.dortedex.acc.video.streamprofile.StreamProfile;
import com.dortedex.acc.video.streamprofile.StreamProfileDatabaseReader;
import com.dortedex.acc.video.streamprofile.StreamProfileType;
import com.dortedex.lib.media.data.Resolution;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.StreamingHelper;
import com.dortedex.lib.streaming.StreamingMethod;
import com.dortedex.lib.streaming.audio.AudioStreamType;

import java.util.Map;
import java.util.concurrent.Callable;

public class LiveStreamRequestBuilder {
    private final Camera camera;
    private final SettingsPrefsHelper settingsPrefsHelper;
    private final VideoUrlHelper videoUrlHelper;
    private final StreamProfileDatabaseReader databaseReader;

    /**
     * This default applies unless audioStreamType is called. The field is read when the final step
     * runs, not when buildRequestAsync is called.
     */
    private AudioStreamType audioStreamType = AudioStreamType.STREAM_MUSIC;

    /**
     * Every collaborator is supplied by the caller here instead of being created.
     */
    LiveStreamRequestBuilder(Camera camera, SettingsPrefsHelper settingsPrefsHelper, StreamProfileDatabaseReader databaseReader, VideoUrlHelper videoUrlHelper) {
        this.camera = camera;
        this.settingsPrefsHelper = settingsPrefsHelper;
        this.videoUrlHelper = videoUrlHelper;
        this.databaseReader = databaseReader;
    }

    /**
     * cellId is used only to build the VideoUrlHelper.
     */
    public LiveStreamRequestBuilder(Camera camera, String cellId, Context context) {
        this.camera = camera;
        this.settingsPrefsHelper = new SettingsPrefsHelper(context);
        this.databaseReader = new StreamProfileDatabaseReader();
        this.videoUrlHelper = new VideoUrlHelper(camera, cellId);
    }

    public boolean isOverlayDisabled() {
        return videoUrlHelper.isOverlayDisabled();
    }

    public LiveStreamRequestBuilder overlayDisabled(boolean overlayDisabled) {
        videoUrlHelper.setOverlayDisabled(overlayDisabled);
        return this;
    }

    public LiveStreamRequestBuilder audioStreamType(AudioStreamType audioStreamType) {
        this.audioStreamType = audioStreamType;
        return this;
    }

    /**
     * Passing null makes the profile type come from the resolution setting. The token's source is
     * not kept, so this build is never cancelled.
     */
    public Task<StreamRequest> buildRequestAsync() {
        return buildRequestAsync(null, new CancellationTokenSource().getToken());
    }

    /**
     * The token is applied to the background setting read and to the final request step. The
     * profile lookup step between them runs without it.
     */
    public Task<StreamRequest> buildRequestAsync(StreamProfileType streamProfileType, CancellationToken cancellationToken) {
        return getStreamProfileTypeTaskAsync(streamProfileType, cancellationToken)
                .onSuccess(new Continuation<StreamProfileType, StreamProfile>() {
                    @Override
                    public StreamProfile then(Task<StreamProfileType> task) throws Exception {
                        // Tunnel cameras use a fixed stream profile instead of the one stored in the database
                        boolean isTunnelCamera = TunnelCamerasCache.getInstance().isTunnelCamera(camera.getSerialNumber());

                        if (isTunnelCamera) {
                            // The result is never null at this point, so LOW maps to ACC_Low and
                            // HIGH maps to ACC_High. Both use 15 fps and the default resolution.
                            return new StreamProfile(task.getResult() == StreamProfileType.LOW ? "ACC_Low" : "ACC_High", null, 15, new Resolution(StreamingHelper.DEFAULT_RESOLUTION));
                        }

                        // If this yields null, the next step falls back to its defaults.
                        return databaseReader.fetchStreamProfile(camera.getSerialNumber(), camera.getVideoSource(), task.getResult());
                    }
                })
                .onSuccess(new Continuation<StreamProfile, StreamRequest>() {
                    @Override
                    public StreamRequest then(Task<StreamProfile> task) {
                        StreamProfile streamProfile = task.getResult();
                        // These defaults, ACC_Low at 15 fps with the default resolution, apply
                        // only when no profile was found. Otherwise all three values come from the
                        // profile.
                        int frameRate = 15;
                        String profile = "ACC_Low";
                        Resolution resolution = new Resolution(StreamingHelper.DEFAULT_RESOLUTION);

                        if (streamProfile != null) {
                            frameRate = streamProfile.getFrameRate();
                            resolution = streamProfile.getResolution();
                            profile = streamProfile.getName();
                        }

                        // Both the extra headers and the choice between HTTPS and HTTP tunnelling
                        // of RTSP are derived from this final URL and the camera's serial number.
                        String rtspUrl = videoUrlHelper.getRtspLiveUrl(profile).toString();
                        Map<String, String> additionalHeaders = videoUrlHelper.getAdditionalHeaders(rtspUrl);

                        StreamingMethod streamingMethod = HttpsUrlHelper.shouldUseHttps(rtspUrl, camera.getSerialNumber()) ? StreamingMethod.RTSP_OVER_HTTPS : StreamingMethod.RTSP_OVER_HTTP;
                        // The render timeout is computed from the same frame rate that is sent in
                        // the request, so a profile's frame rate affects both.
                        return new StreamRequest.Builder()
                                .url(rtspUrl)
                                .streamingMethod(streamingMethod)
                                .additionalHeaders(additionalHeaders)
                                .audioStreamType(audioStreamType)
                                .streamAuthenticationMethod(camera.getStreamAuthenticationMethod())
                                .targetTimeInMillis(0)
                                .resolution(resolution)
                                .renderTimeoutInMillis(StreamingHelper.calculateRenderingTimeoutInMillis(frameRate))
                                .cameraFirmwareVersion(camera.getFirmwareVersion())
                                .frameRate(frameRate)
                                .build();
                    }
                }, cancellationToken);
    }

    /**
     * A caller-given type is used as is. Only null triggers the background read of the
     * high-resolution setting, where true gives HIGH and false gives LOW.
     */
    private Task<StreamProfileType> getStreamProfileTypeTaskAsync(StreamProfileType streamProfileType, CancellationToken cancellationToken) {
        if (streamProfileType == null) {
            return Task.callInBackground(new Callable<StreamProfileType>() {
                @Override
                public StreamProfileType call() {
                    return settingsPrefsHelper.useHighResolution() ? StreamProfileType.HIGH : StreamProfileType.LOW;
                }
            }, cancellationToken);
        } else {
            return Task.forResult(streamProfileType);
        }
    }
}
