/*
 * Fetches one still image from the door station and hands it to a listener as a Bitmap.
 * fetchSnapshotAsync first reads the stored stream profile on a background thread. From it, it
 * picks the resolution for the high or low profile, chosen by a user setting. It then requests the
 * snapshot through ImageClient, decodes the bytes, and calls the listener on the given executor,
 * which is the UI thread by default. cleanup drops the listener and cancels the token of the
 * latest fetch.
 */
package com.dortedex.acc.doorstation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.helpers.SettingsPrefsHelper;
import com.dortedex.acc.video.streamprofile.StreamProfile;
import com.dortedex.acc.video.streamprofile.StreamProfileDatabaseReader;
import com.dortedex.acc.video.streamprofile.StreamProfileType;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.data.Resolution;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.image.ImageClient;
import com.dortedex.lib.vapix3.image.SnapshotOptions;

import java.io.ByteArrayInputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * Helper class to trigger live image for the door station to show in the user
 * interface. The listener will be notified when a new snapshot is retrieved.
 */
class DoorStationSnapshotFetcher {

    private final ImageClient imageClient;
    private final SettingsPrefsHelper settingsPrefsHelper;
    private final StreamProfileDatabaseReader streamProfileDatabaseReader;
    /**
     * Unset until setListener and cleared by cleanup; when it is null, a decoded snapshot is just
     * dropped.
     */
    private DoorStationSnapshotListener listener;
    /**
     * Replaced on every fetch, so cleanup cancels only the most recent request.
     */
    private CancellationTokenSource cancellationTokenSource;
    /**
     * Runs the final step that calls the listener.
     */
    private final Executor executor;

    DoorStationSnapshotFetcher(Context context) {
        this(new ImageClient(), new SettingsPrefsHelper(context), new StreamProfileDatabaseReader(), Task.UI_THREAD_EXECUTOR);
    }

    DoorStationSnapshotFetcher(ImageClient imageClient, SettingsPrefsHelper settingsPrefsHelper, StreamProfileDatabaseReader streamProfileDatabaseReader, Executor executor) {
        this.imageClient = imageClient;
        this.settingsPrefsHelper = settingsPrefsHelper;
        this.streamProfileDatabaseReader = streamProfileDatabaseReader;
        this.executor = executor;
    }

    void setListener(DoorStationSnapshotListener listener) {
        this.listener = listener;
    }

    /**
     * The token is not passed to the profile lookup, so that step always runs. If it faults or is
     * cancelled, onSuccessTask skips the snapshot request and the listener is not called.
     */
    Task<Void> fetchSnapshotAsync(String address, int port, final String serialNumber, String username, String password, final int videoSourceId) {
        cancellationTokenSource = new CancellationTokenSource();
        final CancellationToken ct = cancellationTokenSource.getToken();
        final VapixDevice vapixDevice = new VapixDevice(address, port, username, password, serialNumber);
        return buildSnapshotOptionsAsync(serialNumber, videoSourceId).onSuccessTask(new Continuation<SnapshotOptions, Task<Void>>() {
            @Override
            public Task<Void> then(Task<SnapshotOptions> task) {
                SnapshotOptions snapshotOptions = task.getResult();
                return fetchSnapshotAsync(vapixDevice, videoSourceId, snapshotOptions, ct);
            }
        });
    }

    /**
     * Once the listener is cleared, a result that still arrives finds no listener, and the
     * cancelled token stops the pending request steps.
     */
    void cleanup() {
        listener = null;

        if (cancellationTokenSource != null) {
            cancellationTokenSource.cancel();
        }
    }

    private Task<SnapshotOptions> buildSnapshotOptionsAsync(final String cameraSerialNumber, final int videoSourceId) {
        return Task.callInBackground(new Callable<SnapshotOptions>() {
            @Override
            public SnapshotOptions call() {
                // For example, with high resolution enabled the HIGH profile is read. When no
                // profile is stored the resolution is null, and the options are built without one.
                StreamProfileType type = settingsPrefsHelper.useHighResolution()
                        ? StreamProfileType.HIGH : StreamProfileType.LOW;
                StreamProfile streamProfile = streamProfileDatabaseReader
                        .fetchStreamProfile(cameraSerialNumber, videoSourceId, type);
                Resolution resolution = streamProfile != null ? streamProfile.getResolution() : null;
                return new SnapshotOptions(resolution);
            }
        });
    }

    private Task<Void> fetchSnapshotAsync(final VapixDevice vapixDevice, final int videoSourceId,
                                          SnapshotOptions snapshotOptions, CancellationToken cancellationToken) {
        // Decoding runs only when the request succeeded and the token was not cancelled; otherwise
        // the fault or cancellation passes on to the next step.
        return imageClient.getSnapshotAsync(vapixDevice, snapshotOptions, videoSourceId, cancellationToken)
                .onSuccess(new Continuation<byte[], Bitmap>() {
                    @Override
                    public Bitmap then(Task<byte[]> task) throws Exception {
                        byte[] snapshotData = task.getResult();
                        // decodeStream returns null for bytes it cannot decode, which the next
                        // step treats as a failure.
                        return BitmapFactory.decodeStream(new ByteArrayInputStream(snapshotData));
                    }
                }, cancellationToken)
                .continueWith(new Continuation<Bitmap, Void>() {
                    @Override
                    public Void then(Task<Bitmap> task) {
                        // getResult is null on a faulted or cancelled task, so the checks below
                        // decide what the value means.
                        Bitmap snapshotBitmap = task.getResult();
                        // Cancellation is checked before faults so that a cancelled fetch is
                        // logged as cancelled rather than as a failure.
                        if (task.isCancelled()) {
                            AxisLog.d("Snapshot retrieval cancelled");
                            return null;
                        }

                        if (task.isFaulted() || snapshotBitmap == null) {
                            AxisLog.w("Failed to provide snapshot for camera " + vapixDevice.getSerialNumber());
                            return null;
                        }

                        AxisLog.d("Snapshot for serial " + vapixDevice.getSerialNumber() + " successfully retrieved");

                        if (listener != null) {
                            listener.onSnapshotRetrieved(snapshotBitmap);
                        }

                        return null;
                    }
                }, executor, cancellationToken);
    }

    /**
     * Called on the fetcher's executor and only with a successfully decoded, non-null bitmap.
     */
    interface DoorStationSnapshotListener {
        void onSnapshotRetrieved(Bitmap snapshot);
    }
}
