package com.dortedex.lib.multiview.stream;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dortedex.lib.streaming.player.VideoPlayerError;

import java.util.Set;

/**
 * Serves one cell: its stream request, snapshot and error handling.
 */
public interface StreamViewResource {
    /** A drawable shown for the state instead of the cell's own text, or null. */
    Integer getDrawableResourceFor(StreamViewState state);

    StreamViewAction getStreamViewAction(VideoPlayerError error);

    void getStreamRequest(StreamRequestListener listener);

    Set<StreamViewConfig> getStreamViewConfig();

    /** The last frame of a stream that the cell stopped. */
    void capturedSnapshot(Bitmap bitmap);

    void requestSnapshot(ImageView snapshotView, SnapshotRequestListener listener);

    StreamInfo getStreamInfo();

    void cancelRequests();
}
