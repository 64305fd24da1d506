/*
 * Downloads clips into a temporary folder and hands each finished file to an NvrUploadQueue, so
 * uploads run while later downloads continue. The download listener and the upload listener share
 * the counters, the download progress, the two done flags and currentError. Every progress report
 * combines the two halves equally. checkIfTransferIsComplete decides the outcome once downloading
 * has ended and uploads have caught up, or once an upload fails. It reports success only when
 * every file was both downloaded and uploaded. abort and cancel stop the download and cancel the
 * shared token.
 */
package com.dortedex.acc.video.saveclips;

import android.app.Activity;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.data.Camera;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.CancelException;
import com.dortedex.lib.streaming.saveclip.DownloadClipsTask;
import com.dortedex.lib.timeline.EventDb;
import com.dortedex.lib.vapix3.InvalidCredentialsVapixException;

import java.io.File;
import java.util.List;

/**
 * Class responsible for downloading recorded clips and forwarding them to the connected NVR.
 *
 * Implementation is more complex than SaveToMediaClipSaver, since this requires managing 2 separate
 * tasks (download and upload) in parallel.
 */
class TransferFilesToNvrClipSaver extends ClipSaver {

    private final Activity activity;
    /**
     * One token guards both the continuation that starts the download and every queued upload, so
     * a single cancel stops both.
     */
    private final CancellationTokenSource cancellationTokenSource;
    private final DownloadClipsHelperTask downloadClipsTask;
    private final NvrUploadQueue nvrUploadQueue;
    private final DownloadClipsTask.DownloadClipsListener downloadClipsListener;

    /**
     * Set only by an upload failure and cleared when saveClips starts; otherwise an incomplete
     * transfer is reported as UNKNOWN.
     */
    private ErrorCode currentError;

    /**
     * Learned from the first download progress report, the one with zero files completed; it stays
     * 0 until then.
     */
    private int totalNumberOfFiles = 0;
    private int completedDownloads = 0;
    private int completedUploads = 0;

    private double downloadProgress = 0;

    /**
     * Neither flag is cleared by saveClips; the fragment builds a new saver for each save.
     */
    private boolean downloadDone = false;
    private boolean uploadDone = false;

    TransferFilesToNvrClipSaver(Activity activity, NvrUploadQueue nvrUploadQueue) {
        this.activity = activity;
        cancellationTokenSource = new CancellationTokenSource();
        this.nvrUploadQueue = nvrUploadQueue;
        downloadClipsListener = new DownloadListener();
        downloadClipsTask = new DownloadClipsHelperTask();

        nvrUploadQueue.setUploadListener(new UploadListener());
    }

    DownloadClipsTask.DownloadClipsListener getDownloadClipsListener() {
        return downloadClipsListener;
    }

    @Override
    void saveClips(final Camera finalCamera, final String finalPassword, final long finalPunchInTimeInMillis,
                   final long finalPunchOutTimeInMillis, final List<EventDb> finalExportEvents) {
        currentError = null;
        // The download starts only after the temporary folder is ready, and it writes into that
        // folder's path.
        new DownloadedClipsTempDir().createAndClearAsync(activity).onSuccessTask(new Continuation<File, Task<Void>>() {
            @Override
            public Task<Void> then(Task<File> task) {
                downloadClipsTask.download(finalExportEvents, finalCamera, finalPassword,
                        finalPunchInTimeInMillis, finalPunchOutTimeInMillis, downloadClipsListener,
                        task.getResult().getAbsolutePath());
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR, cancellationTokenSource.getToken()).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                // A cancelled token yields a cancelled task rather than a faulted one, so only
                // real errors are logged here.
                if (task.isFaulted()) {
                    AxisLog.exceptionWithStackTrace(task.getError());
                }
                return null;
            }
        });
    }

    @Override
    void abort() {
        downloadClipsTask.abort();
        cancellationTokenSource.cancel();
    }

    @Override
    void cancel() {
        downloadClipsTask.cancelDownload();
        cancellationTokenSource.cancel();
    }

    private void checkIfTransferIsComplete() {
        // If the download has ended but files are still queued, this waits until upload callbacks
        // raise completedUploads to match completedDownloads.
        if (downloadDone && completedUploads == completedDownloads) {
            uploadDone = true;
        }

        if (uploadDone) {
            // Example: with 3 files, if downloading stops after 2 and both upload, the listener
            // gets onError(2, 3, UNKNOWN); if all 3 finish, it gets onSuccess(3).
            if (completedDownloads == totalNumberOfFiles && completedUploads == totalNumberOfFiles) {
                AxisLog.i("Transfer of " + totalNumberOfFiles + " file(s) completed successfully");
                getSaveProgressListener().onSuccess(totalNumberOfFiles);
            } else {
                AxisLog.i("Transfer completed, " + completedUploads + " of " + totalNumberOfFiles + " file(s) successfully transferred");
                getSaveProgressListener().onError(completedUploads, totalNumberOfFiles,
                        currentError != null ? currentError : ErrorCode.UNKNOWN);
            }

        }
    }

    private void sendProgressUpdate() {
        // Guards against dividing by zero before the total is known. Example: 4 files with 1
        // uploaded gives 0.25, and download progress 0.5 makes combined progress 0.25 + 0.125 =
        // 0.375.
        double uploadProgress = totalNumberOfFiles == 0 ? 0 : (float) completedUploads / totalNumberOfFiles;
        double combinedProgress = (downloadProgress / 2) + uploadProgress / 2;
        // The completed count reported is uploads, not downloads, so the fragment's count reflects
        // files that reached the NVR.
        getSaveProgressListener().onProgress(completedUploads, totalNumberOfFiles, combinedProgress);
    }

    private class DownloadListener implements DownloadClipsTask.DownloadClipsListener {

        @Override
        public void onProgress(int completed, int totalRecordings, double progress) {
            if (completed == 0) {
                totalNumberOfFiles = totalRecordings;
            }
            downloadProgress = progress;
            sendProgressUpdate();
        }

        @Override
        public void onFileDownloaded(int index, int totalIndexes, File file) {
            AxisLog.i("File successfully downloaded, queueing for upload: " + file);
            // index is zero-based, so the file at index 2 means 3 downloads are complete.
            completedDownloads = index + 1;
            // The queued upload runs its callbacks on the UI executor and is tied to the shared
            // cancellation token.
            nvrUploadQueue.queueFileForUploadAndDeletion(file, Task.UI_THREAD_EXECUTOR, cancellationTokenSource.getToken());
        }

        @Override
        public void onSuccess(int recordings) {
            AxisLog.i("File download successfully completed, " + recordings + " file(s) downloaded");
            downloadDone = true;
            checkIfTransferIsComplete();
        }

        @Override
        public void onError(int completed, int totalRecordings) {
            AxisLog.w("File download failed, " + completed + " of " + totalRecordings + " file(s) successfully downloaded");
            // A failed download still ends the download phase; the completion check then compares
            // the counts against the total.
            downloadDone = true;
            checkIfTransferIsComplete();
        }
    }

    private class UploadListener implements NvrUploadQueue.NvrUploadListener {

        @Override
        public void onFileUploaded(int uploadCount) {
            AxisLog.i(uploadCount + " file(s) successfully uploaded");
            // uploadCount is the queue's running total, so it replaces the counter rather than
            // adding to it.
            completedUploads = uploadCount;
            sendProgressUpdate();
            checkIfTransferIsComplete();
        }

        @Override
        public void onError(Exception exception) {
            AxisLog.i("File upload failed");

            // Stops further downloads because nothing more can be uploaded, and marks uploading
            // done so the check below reports at once.
            downloadClipsTask.cancelDownload();
            uploadDone = true;
            // Exception types map to error codes: invalid credentials give
            // NOT_AUTHORIZED_TO_WRITE, a cancel gives CANCELLED, and anything else gives
            // GENERIC_WRITE_FAILURE.
            if (exception instanceof InvalidCredentialsVapixException) {
                currentError = ErrorCode.NOT_AUTHORIZED_TO_WRITE;
            } else if (exception instanceof CancelException) {
                currentError = ErrorCode.CANCELLED;
            } else {
                currentError = ErrorCode.GENERIC_WRITE_FAILURE;
            }
            checkIfTransferIsComplete();
        }
    }

}
