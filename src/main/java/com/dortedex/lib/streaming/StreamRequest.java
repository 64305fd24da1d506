/*
 * Holds everything needed to open one stream in an immutable request object. Callers set only the
 * values they need on a Builder, and every other field keeps the Builder's default. build() copies
 * the Builder's fields once, so later Builder calls do not change a request that is already built.
 * The getters hand those values to the player, and RtspTunnel reads the URL, method, headers and
 * authentication method from them.
 */
package com.dortedex.lib.streaming;

import com.dortedex.lib.data.Version;
import com.dortedex.lib.media.data.Resolution;
import com.dortedex.lib.streaming.audio.AudioStreamType;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod;

import java.util.Collections;
import java.util.Map;

/**
 * What VideoPlayer opens: an rtsp URL (user-info holds the credentials, URL-encoded), how it is
 * tunnelled and authenticated, extra HTTP headers, and the expected media.
 */
public class StreamRequest {
    private final String url;
    private final StreamingMethod streamingMethod;
    private final Map<String, String> additionalHeaders;
    private final StreamAuthenticationMethod streamAuthenticationMethod;
    private final long targetTimeInMillis;
    private final long renderTimeoutInMillis;
    private final Resolution resolution;
    private final int frameRate;
    private final AudioStreamType audioStreamType;
    private final Version cameraFirmwareVersion;

    /**
     * Copies field by field. The header map is the same reference the Builder holds, so a caller
     * who later changes the map they passed in also changes the headers of this request.
     */
    private StreamRequest(Builder builder) {
        url = builder.url;
        streamingMethod = builder.streamingMethod;
        additionalHeaders = builder.additionalHeaders;
        streamAuthenticationMethod = builder.streamAuthenticationMethod;
        targetTimeInMillis = builder.targetTimeInMillis;
        renderTimeoutInMillis = builder.renderTimeoutInMillis;
        resolution = builder.resolution;
        frameRate = builder.frameRate;
        audioStreamType = builder.audioStreamType;
        cameraFirmwareVersion = builder.cameraFirmwareVersion;
    }

    public String getUrl() {
        return url;
    }

    public StreamingMethod getStreamingMethod() {
        return streamingMethod;
    }

    public Map<String, String> getAdditionalHeaders() {
        return additionalHeaders;
    }

    public StreamAuthenticationMethod getStreamAuthenticationMethod() {
        return streamAuthenticationMethod;
    }

    public long getTargetTimeInMillis() {
        return targetTimeInMillis;
    }

    public long getRenderTimeoutInMillis() {
        return renderTimeoutInMillis;
    }

    public Resolution getResolution() {
        return resolution;
    }

    /**
     * Defaults to RTSP over plain HTTP with RTSP-level authentication, no extra headers, and a
     * start offset and render timeout of 0. build() runs no checks, so a missing URL only fails
     * later, when RtspTunnel parses it.
     */
    public static class Builder {
        private String url;
        private StreamingMethod streamingMethod = StreamingMethod.RTSP_OVER_HTTP;
        private Map<String, String> additionalHeaders = Collections.emptyMap();
        private StreamAuthenticationMethod streamAuthenticationMethod = StreamAuthenticationMethod.RTSP;
        /**
         * Stays 0, which means live, unless targetTimeInMillis is called.
         */
        private long targetTimeInMillis;
        /**
         * Stays 0 unless set here; the Builder does not derive it from the frame rate.
         */
        private long renderTimeoutInMillis;
        /**
         * Each Builder creates its own Resolution from the shared {1280, 720} array.
         */
        private Resolution resolution = new Resolution(StreamingHelper.DEFAULT_RESOLUTION);
        private int frameRate;
        private AudioStreamType audioStreamType = AudioStreamType.STREAM_MUSIC;
        private Version cameraFirmwareVersion = Version.UNKNOWN_VERSION;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder streamingMethod(StreamingMethod streamingMethod) {
            this.streamingMethod = streamingMethod;
            return this;
        }

        public Builder additionalHeaders(Map<String, String> additionalHeaders) {
            // Null is replaced by an empty map, so getAdditionalHeaders never returns null. This
            // matters because RtspTunnel.writeHttp iterates the map's entries without a null
            // check.
            this.additionalHeaders = additionalHeaders == null ? Collections.emptyMap() : additionalHeaders;
            return this;
        }

        public Builder streamAuthenticationMethod(StreamAuthenticationMethod streamAuthenticationMethod) {
            this.streamAuthenticationMethod = streamAuthenticationMethod;
            return this;
        }

        /**
         * Where playback of a recording starts, from its beginning; 0 for live.
         */
        public Builder targetTimeInMillis(long targetTimeInMillis) {
            this.targetTimeInMillis = targetTimeInMillis;
            return this;
        }

        public Builder renderTimeoutInMillis(long renderTimeoutInMillis) {
            this.renderTimeoutInMillis = renderTimeoutInMillis;
            return this;
        }

        public Builder resolution(Resolution resolution) {
            this.resolution = resolution;
            return this;
        }

        public Builder frameRate(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        public Builder audioStreamType(AudioStreamType audioStreamType) {
            this.audioStreamType = audioStreamType;
            return this;
        }

        public Builder cameraFirmwareVersion(Version cameraFirmwareVersion) {
            this.cameraFirmwareVersion = cameraFirmwareVersion;
            return this;
        }

        /**
         * A Builder can be reused. Each build() call snapshots its current values into a new
         * request.
         */
        public StreamRequest build() {
            return new StreamRequest(this);
        }
    }
}
