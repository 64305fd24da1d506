package com.dortedex.lib.streaming.authentication;

import com.dortedex.lib.streaming.StreamingMethod;

/**
 * Where a tunnelled stream authenticates: on the HTTP requests of the tunnel, or only on the RTSP
 * requests inside it.
 */
public class StreamAuthenticationHelper {
    private final StreamAuthenticationMethod streamAuthenticationMethod;

    /** Over HTTP and HTTPS alike, the authentication method decides. */
    public StreamAuthenticationHelper(StreamingMethod streamingMethod,
                                      StreamAuthenticationMethod streamAuthenticationMethod) {
        this.streamAuthenticationMethod = streamAuthenticationMethod;
    }

    public boolean shouldOnlyUseRtspAuthentication() {
        return streamAuthenticationMethod == StreamAuthenticationMethod.RTSP;
    }
}
