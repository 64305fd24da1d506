package com.dortedex.acc.configuration.camera.videoaudio.audio;

import androidx.annotation.VisibleForTesting;

import bolts.CancellationToken;
import bolts.Task;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.util.Map;

/**
 * Responsible for sending audio on/off VAPIX (v3) commands to the camera.
 */
public class AudioConfiguration {

    private final ParamClient paramClient;

    /**
     * Production constructor. Tests pass their own ParamClient through the package-private
     * constructor.
     */
    public AudioConfiguration() {
        this(new ParamClient());
    }

    @VisibleForTesting
    AudioConfiguration(ParamClient paramClient) {
        this.paramClient = paramClient;
    }

    /**
     * Sends VAPIX (v3) commands to the camera.
     *
     * @param vapixDevice camera to send the command to
     * @param videoSourceId video source id of the stream profile to configure
     * @param audioStatus enable or disable
     * @param cancellationToken to cancel the task
     * @return the generated task
     */
    public Task<Void> configureAudioAsync(VapixDevice vapixDevice, int videoSourceId, boolean audioStatus, CancellationToken cancellationToken) {
        // A negative videoSourceId throws IllegalArgumentException here, before any request is
        // sent. The returned task sets a single parameter.
        Map<String, String> params = AudioConfigurationParameterBuilder.buildParameters(videoSourceId, audioStatus);
        return paramClient.setParametersAsync(vapixDevice, cancellationToken, params);
    }
}
