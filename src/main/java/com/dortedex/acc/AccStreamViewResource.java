/*
 * Adapts one camera to the multiview stream contract. It turns the camera's connection status into
 * a live stream request, a snapshot load, or an error code for the listener. A stream request
 * started while connected holds a cancellation token, and a snapshot load remembers its image
 * view; cancelRequests uses both to stop work that is still pending.
 */
package com.dortedex.acc;

import android.graphics.Bitmap;
import android.widget.ImageView;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.data.Camera;
import com.dortedex.acc.snapshot.SnapshotFileHandler;
import com.dortedex.acc.video.live.LiveStreamRequestBuilder;
import com.dortedex.acc.video.streamprofile.StreamProfileType;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.multiview.stream.SnapshotRequestError;
import com.dortedex.lib.multiview.stream.SnapshotRequestListener;
import com.dortedex.lib.multiview.stream.StreamInfo;
import com.dortedex.lib.multiview.stream.StreamRequestListener;
import com.dortedex.lib.multiview.stream.StreamRequestStatus;
import com.dortedex.lib.multiview.stream.StreamViewAction;
import com.dortedex.lib.multiview.stream.StreamViewConfig;
import com.dortedex.lib.multiview.stream.StreamViewResource;
import com.dortedex.lib.multiview.stream.StreamViewState;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.player.VideoPlayerError;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AccStreamViewResource implements StreamViewResource {
    private final Camera camera;
    /**
     * Replaced on each connected stream request, so cancelRequests only reaches the latest one.
     */
    private CancellationTokenSource cancellationToken;
    private final LiveStreamRequestBuilder liveStreamRequestBuilder;
    /**
     * Recorded by every requestSnapshot call whatever the connection status, and cleared by
     * cancelRequests.
     */
    private ImageView snapshotView;

    @Override
    public Integer getDrawableResourceFor(StreamViewState streamViewState) {
        return null;
    }

    public AccStreamViewResource(Camera camera, LiveStreamRequestBuilder liveStreamRequestBuilder) {
        this.camera = camera;
        this.liveStreamRequestBuilder = liveStreamRequestBuilder;
    }

    @Override
    public StreamViewAction getStreamViewAction(VideoPlayerError videoPlayerError) {
        return StreamViewAction.DEFAULT;
    }

    /**
     * For statuses other than CONNECTED, the listener is answered at once on the calling thread.
     * Only CONNECTED builds a request asynchronously.
     */
    @Override
    public void getStreamRequest(final StreamRequestListener streamRequestListener) {
        switch (this.camera.getConnectionStatus()) {
            case DISCONNECTED:
                streamRequestListener.onStreamRequestError(StreamRequestStatus.DISCONNECTED);
                break;
            case INVALID_CREDENTIALS:
                streamRequestListener.onStreamRequestError(StreamRequestStatus.UNAUTHORIZED);
                break;
            case UNKNOWN:
                streamRequestListener.onStreamRequestError(StreamRequestStatus.PENDING);
                break;
            case CONNECTED:
                this.cancellationToken = new CancellationTokenSource();
                // Uses the low stream profile. onSuccess runs its continuation only when the build
                // task completes without error or cancellation, so a failed or cancelled build
                // never reaches the listener. The success callback is run on the UI thread.
                this.liveStreamRequestBuilder.buildRequestAsync(StreamProfileType.LOW, this.cancellationToken.getToken()).onSuccess(new Continuation<StreamRequest, Void>() {
                    @Override
                    public Void then(Task<StreamRequest> task) {
                        streamRequestListener.onStreamRequestSuccess(task.getResult());
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
                break;
            default:
                AxisLog.w("Unhandled get stream request case for multiview with status: " + this.camera.getConnectionStatus());
                break;
        }
    }

    @Override
    public Set<StreamViewConfig> getStreamViewConfig() {
        // Builds a new read-only set on each call, advertising both snapshot and stream support.
        return Collections.unmodifiableSet(new HashSet<>(Arrays.asList(StreamViewConfig.SNAPSHOT, StreamViewConfig.STREAM)));
    }

    @Override
    public void capturedSnapshot(Bitmap bitmap) {
    }

    /**
     * For UNKNOWN, this reports FAILED, while getStreamRequest reports PENDING for the same
     * status.
     */
    @Override
    public void requestSnapshot(ImageView imageView, SnapshotRequestListener snapshotRequestListener) {
        this.snapshotView = imageView;
        switch (this.camera.getConnectionStatus()) {
            case DISCONNECTED:
                snapshotRequestListener.onSnapshotRequestError(SnapshotRequestError.DISCONNECTED);
                break;
            case INVALID_CREDENTIALS:
                snapshotRequestListener.onSnapshotRequestError(SnapshotRequestError.UNAUTHORIZED);
                break;
            case UNKNOWN:
                snapshotRequestListener.onSnapshotRequestError(SnapshotRequestError.FAILED);
                break;
            case CONNECTED:
                // In the connected case, a null view returns without calling the listener at all.
                if (imageView == null) {
                    return;
                }
                // Cache key made from the serial number and the video source; for example, serial
                // ABC123 and source 1 give ABC123_1. The key selects the snapshot file and also
                // serves as Picasso's stable key.
                String snapshotKey = this.camera.getSerialNumber() + "_" + this.camera.getVideoSource();
                Picasso.with(imageView.getContext()).load(new File(new SnapshotFileHandler(imageView.getContext()).getAbsolutePathToSnapshot(snapshotKey))).stableKey(snapshotKey).into(imageView);
                // Success is reported as soon as the load is queued, not when the image has been
                // drawn or the file has been found.
                snapshotRequestListener.onSnapshotRequestSuccess();
                break;
            default:
                AxisLog.w("Unhandled request snapshot case for multiview with status: " + this.camera.getConnectionStatus());
                break;
        }
    }

    @Override
    public StreamInfo getStreamInfo() {
        return this.camera;
    }

    /**
     * Can be called when no request was ever made, because both fields are null-checked. Since
     * snapshotView is cleared, a second call skips the Picasso cancel.
     */
    @Override
    public void cancelRequests() {
        CancellationTokenSource cancellationTokenSource = this.cancellationToken;
        if (cancellationTokenSource != null) {
            cancellationTokenSource.cancel();
        }
        ImageView imageView = this.snapshotView;
        if (imageView != null) {
            Picasso.with(imageView.getContext()).cancelRequest(this.snapshotView);
            this.snapshotView = null;
        }
    }
}
