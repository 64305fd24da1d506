/*
 * Downloads one snapshot for each camera video source that needs it and saves it to a file,
 * telling the host activity after each successful save. onAttach keeps the application context and
 * binds the host as the listener. downloadSnapshotsAsync starts a separate asynchronous chain for
 * each eligible source: fetch the image bytes, then on success clear Picasso's cached copy, write
 * the file and mark the snapshot as present, then notify the listener on the UI thread. cancel,
 * which onDestroy also calls, cancels the token shared by the chains from the latest download
 * call.
 */
package com.dortedex.acc.setup.wizard.fragments;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.setup.wizard.data.DeviceInfo;
import com.dortedex.acc.setup.wizard.data.SetupDeviceConfiguration;
import com.dortedex.acc.setup.wizard.data.UiVideoSource;
import com.dortedex.acc.setup.wizard.data.VideoSourceInfo;
import com.dortedex.acc.snapshot.SnapshotFileHandler;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.image.ImageClient;
import com.dortedex.lib.vapix3.image.SnapshotOptions;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.PasswordAuthentication;
import java.util.List;

/**
 * Fragment for downloading and saving snapshots for multiple devices.
 */
public class SnapshotsFragment extends Fragment {

    public static final String FRAGMENT_TAG = "SNAPSHOTS_FRAGMENT";

    /**
     * A new source is created on each download call, so cancel reaches only the chains started by
     * the most recent call.
     */
    private CancellationTokenSource cancellationTokenSource;
    private SnapshotsFragmentListener fragmentListener;
    /**
     * Kept from onAttach and used by the save continuation for file access and Picasso.
     */
    private Context appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context.getApplicationContext();

        try {
            fragmentListener = (SnapshotsFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement SnapshotsFragmentListener");
        }
    }

    @Override
    public void onDestroy() {
        // Stops pending downloads before the fragment goes away.
        cancel();
        super.onDestroy();
    }

    /**
     * A source is skipped unless its device is connected; forceDownload also fetches sources that
     * already have a saved snapshot.
     */
    public void downloadSnapshotsAsync(List<UiVideoSource> videoSources, boolean forceDownload) {
        cancellationTokenSource = new CancellationTokenSource();
        ImageClient imageClient = new ImageClient();

        for (UiVideoSource videoSource : videoSources) {
            SetupDeviceConfiguration deviceConfig = videoSource.getSetupDeviceConfiguration();
            DeviceInfo deviceInfo = deviceConfig.getDeviceInfo();
            VideoSourceInfo videoSourceInfo = videoSource.getVideoSourceInfo();
            PasswordAuthentication authentication = deviceInfo.getCredentials();

            // For example, a connected device whose source already has a snapshot is fetched only
            // when forceDownload is true; a disconnected device is never fetched.
            if (deviceConfig.getDeviceInfo().getConnectionStatus() == ConnectionStatus.CONNECTED
                    && (forceDownload || !deviceConfig.doesSnapshotExistsFor(videoSourceInfo))) {

                // Built from the device's stored host address, port and credentials, with the
                // password converted from a char array to a String.
                VapixDevice device = new VapixDevice(
                        deviceInfo.getAddress().getAddress().getHostAddress(),
                        deviceInfo.getAddress().getPort(),
                        authentication.getUserName(),
                        new String(authentication.getPassword()),
                        deviceInfo.getSerialNumber());

                AxisLog.d("Starting snapshot download for: " + videoSource.getVideoSourceName());
                // onSuccess runs the save step only if the fetch succeeded; a fault or
                // cancellation skips it and passes through to the final continuation, which runs
                // on the UI thread.
                imageClient.getSnapshotAsync(device, new SnapshotOptions(), videoSourceInfo.getIndex(),
                        cancellationTokenSource.getToken())
                        .onSuccess(new SaveSnapshotToFileContinuation(deviceConfig, videoSourceInfo))
                        .continueWith(handleSnapshotResultContinuation, Task.UI_THREAD_EXECUTOR);
            }
        }
    }

    public void cancel() {
        AxisLog.v("Canceling snapshots download!");
        // Null until the first download call, so cancelling before any download does nothing.
        if (cancellationTokenSource != null) {
            cancellationTokenSource.cancel();
        }
    }

    /**
     * Carries the device configuration and video source so that the save step knows which file to
     * write and which flag to set.
     */
    private class SaveSnapshotToFileContinuation implements Continuation<byte[], Void> {

        private final SetupDeviceConfiguration deviceConfig;
        private final VideoSourceInfo videoSource;

        public SaveSnapshotToFileContinuation(SetupDeviceConfiguration deviceConfig, VideoSourceInfo videoSource) {
            this.deviceConfig = deviceConfig;
            this.videoSource = videoSource;
        }

        @Override
        public Void then(Task<byte[]> task) {
            // The snapshot id comes from a UiVideoSource built from the same configuration and
            // source, so it names that source's snapshot file.
            UiVideoSource uiVideoSource = new UiVideoSource(deviceConfig, videoSource);
            String snapshotId = uiVideoSource.getVideoSourceId();

            // Invalidate snapshot in file cache before saving new snapshot
            String absolutePathToSnapshot = new SnapshotFileHandler(appContext).getAbsolutePathToSnapshot(snapshotId);
            // Clearing Picasso's cache entry for this file first stops a stale image from being
            // shown after the new file is written.
            Picasso.with(appContext).invalidate(new File(absolutePathToSnapshot));

            // Save the new snapshot to file
            new SnapshotFileHandler(appContext).saveSnapshotToFile(snapshotId, new ByteArrayInputStream(task.getResult()));
            AxisLog.d("Snapshot saved for video source: " + snapshotId);
            // Recording that the snapshot exists makes later calls without forceDownload skip this
            // source.
            deviceConfig.setSnapshotExistsFor(videoSource);
            return null;
        }
    }

    private Continuation<Void, Void> handleSnapshotResultContinuation = new Continuation<Void, Void>() {
        @Override
        public Void then(Task<Void> task) {
            // The listener is called once for each source whose chain did not fault and was not
            // cancelled. Faults and cancellations are not reported to it.
            if (!task.isFaulted() && !task.isCancelled()) {
                // Runs on the UI thread, once for each source whose fetch and save both succeeded.
                fragmentListener.onSnapshotSavedToFile();
            }
            return null;
        }
    };

    public interface SnapshotsFragmentListener {
        void onSnapshotSavedToFile();
    }
}
