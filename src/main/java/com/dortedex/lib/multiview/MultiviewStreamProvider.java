package com.dortedex.lib.multiview;

import com.dortedex.lib.multiview.stream.StreamInfo;
import com.dortedex.lib.multiview.stream.StreamViewResource;

/**
 * The streams a Multiview shows, one cell each.
 */
public interface MultiviewStreamProvider {
    int size();

    StreamInfo getStreamInfo(int index);

    StreamViewResource getStreamViewResource(int index);
}
