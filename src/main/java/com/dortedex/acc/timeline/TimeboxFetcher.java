/*
 * Fills one timeline timebox with events from a camera. It asks the device for recordings in the
 * timebox's time span, keeps H.264 or H.265 recordings that belong to this camera, pairs
 * multi-stream events, and saves the timebox and its events to the database. After a successful
 * save it calls FetchTimeboxTask.fetchTimebox with this fetcher and the same timebox. A cancel
 * listener on the timebox cancels the shared token, which skips any success step not yet started,
 * while the last step always runs to report faults and remove the timebox's cancel listeners.
 */
package com.dortedex.acc.timeline;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.data.Camera;
import com.dortedex.lib.analytics.DataAnalyticsManager;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.timeline.EventDb;
import com.dortedex.lib.timeline.FetchTimeboxFromServer;
import com.dortedex.lib.timeline.FetchTimeboxTask;
import com.dortedex.lib.timeline.Timebox;
import com.dortedex.lib.timeline.TimeboxDb;
import com.dortedex.lib.timeline.listeners.TimeboxCancelListener;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.timebox.TimeboxClient;
import com.dortedex.lib.vapix3.timebox.xml.recording.list1.Recording;
import com.dortedex.lib.vapix3.timebox.xml.recording.list1.Video;

import java.util.ArrayList;
import java.util.List;

public class TimeboxFetcher implements FetchTimeboxFromServer {

    private static final String H264_MIME_TYPE = "video/x-h264";
    private static final String H265_MIME_TYPE = "video/x-h265";
    /**
     * Disk ids with this prefix are kept only when they contain the camera's serial.
     */
    private static final String TUNNEL_CAMERA_DISK_ID_PREFIX = "storage_";

    private final Camera camera;
    private final TimeboxClient timeboxClient;
    private final VapixDevice device;

    public TimeboxFetcher(Camera camera, TimeboxClient timeboxClient, VapixDevice device) {
        this.camera = camera;
        this.timeboxClient = timeboxClient;
        this.device = device;
    }

    @Override
    public void execute(Timebox timebox) {
        AxisLog.v("Fetch from server: " + timebox);
        final CancellationTokenSource cts = new CancellationTokenSource();
        final CancellationToken cancellationToken = cts.getToken();
        timebox.addTimeboxCancelListener(new TimeboxCancelListener() {
            @Override
            public void onTimeboxCancel() {
                AxisLog.v("cancel, timebox.start=" + timebox.start + "timebox.end=" + timebox.end);
                // The fetch and both onSuccess steps watch this token, so cancelling skips every
                // step that has not started yet.
                cts.cancel();
            }
        });

        timeboxClient.fetchEventsInTimespanAsync(timebox.start, timebox.end, device,
                camera.getVideoSource(), camera.getNbrOfVideoSources(), cancellationToken)
                .onSuccess(new Continuation<List<Recording>, Void>() {
                    @Override
                    public Void then(Task<List<Recording>> task) {
                        // Runs on the background executor, since it writes to the database.
                        handleTimeboxResponse(task.getResult(), timebox, camera);
                        return null;
                    }
                }, Task.BACKGROUND_EXECUTOR, cancellationToken)
                .onSuccess(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) {
                        // No executor is given, so this step runs under the Bolts default and only
                        // after the database writes have finished.
                        new FetchTimeboxTask().fetchTimebox(TimeboxFetcher.this, timebox, true);
                        return null;
                    }
                }, cancellationToken)
                .continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) {
                        // A cancelled chain is neither logged nor marked as an error; only a real
                        // fault calls timebox.error.
                        if (!task.isCancelled() && task.isFaulted()) {
                            AxisLog.d("Failed to fetch events: " + task.getError().getMessage());
                            timebox.error();
                            String errorMessage = task.getError().getMessage();
                            // getMessage can return null, hence the check; only faults whose
                            // message contains this text are also sent to analytics as non-fatal.
                            if (errorMessage != null && errorMessage
                                    .contains("unexpected end of stream on")) {
                                DataAnalyticsManager.getInstance().logNonFatalError(task.getError
                                        ());
                            }
                        }
                        // Runs on every outcome, so a finished, failed or cancelled fetch leaves
                        // no cancel listener on the timebox.
                        timebox.removeTimeboxCancelListeners();
                        return null;
                    }
                });
    }

    @Override
    public String getSerialNumber() {
        return camera.getSerialNumber();
    }

    @Override
    public int getVideoSource() {
        return camera.getVideoSource();
    }

    private static boolean isSupportedVideoFormat(Video video) {
        return H264_MIME_TYPE.equals(video.getMimetype())
                || H265_MIME_TYPE.equals(video.getMimetype());
    }

    private static void handleTimeboxResponse(List<Recording> recordings, Timebox timebox, Camera
            camera) {
        List<EventDb> events = new ArrayList<>();
        TimeboxDb timeboxDb = EventUtil.createTimeboxDb(timebox, camera);
        for (Recording recording : recordings) {
            if (shouldIgnoreRecordingForCamera(recording, camera)) {
                continue;
            }
            Video video = recording.getVideo();
            // Recordings without video details or with another MIME type are dropped.
            if (video != null && isSupportedVideoFormat(video)) {
                EventDb event = EventUtil.createEventDb(timeboxDb, recording);
                events.add(event);
            }
        }

        // Trimming happens before setEvents and the saves, so the stored times are the trimmed
        // ones.
        EventUtil.handleMultiStreamEvents(events);
        timebox.setEvents(events);

        // The timebox row is saved before its events.
        timeboxDb.save();
        AxisLog.v("Store timebox in database: " + timeboxDb);
        EventDb.save(events);
        AxisLog.v("Store " + events.size() + " events in database.");
    }

    /**
     * Only disk ids starting with "storage_" can cause a skip; "storage_XYZ" is skipped for a
     * camera with serial "ABC", while a null id or any other prefix keeps the recording.
     */
    private static boolean shouldIgnoreRecordingForCamera(Recording recording, Camera camera) {
        String diskId = recording.getDiskId();
        return null != diskId && (diskId.startsWith(TUNNEL_CAMERA_DISK_ID_PREFIX)
                && !diskId.contains(camera.getSerialNumber()));
    }
}
