/*
 * Hands a cell the StreamRequest to play, or the status explaining why none is available.
 */
package com.dortedex.lib.multiview.stream;

import com.dortedex.lib.streaming.StreamRequest;

public interface StreamRequestListener {
    void onStreamRequestSuccess(StreamRequest streamRequest);

    void onStreamRequestError(StreamRequestStatus status);
}
