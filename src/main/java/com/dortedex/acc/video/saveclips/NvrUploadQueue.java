/*
 * Uploads local files to an NVR's external storage one at a time, in the order they are queued. It
 * does this by chaining each new upload onto a shared tail task. Each upload opens the file as a
 * resettable stream and sends it to the storage root under the file's own name. After each step
 * the listener is told either the running success count or the error. The variant with deletion
 * removes the local file afterwards, whatever the outcome. waitForQueueEmpty blocks on the tail
 * that exists when it is called.
 */
package com.dortedex.acc.video.saveclips;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.CancelException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.nvr.system.NvrSystemClient;

import java.io.File;
import java.util.concurrent.Executor;

class NvrUploadQueue {
    private static final String USB_SAVE_LOCATION = "/";

    interface NvrUploadListener {
        void onFileUploaded(int fileCount);
        void onError(Exception error);
    }

    private final NvrSystemClient nvrSystemClient;
    private final VapixDevice nvr;

    private NvrUploadListener nvrUploadListener;
    /**
     * Starts as a completed task, so the first queued upload begins right away.
     */
    private Task<Void> task = Task.forResult(null);
    /**
     * Counts successful uploads for the life of this queue; nothing shown resets it, so the count
     * reported keeps growing across batches.
     */
    private int uploadedFiles;

    NvrUploadQueue(VapixDevice nvr) {
        this(new NvrSystemClient(), nvr);
    }

    NvrUploadQueue(NvrSystemClient nvrSystemClient, VapixDevice nvr) {
        this.nvrSystemClient = nvrSystemClient;
        this.nvr = nvr;
    }

    void setUploadListener(NvrUploadListener nvrUploadListener) {
        this.nvrUploadListener = nvrUploadListener;
    }

    void queueFileForUpload(final File file, final Executor executor, final CancellationToken ct) {
        // onSuccessTask skips this upload when the tail has already faulted or been cancelled, and
        // passes that same state on to the handler below.
        task = task.onSuccessTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) {
                return uploadFileAsync(file, ct);
            }
        }).continueWithTask(new Continuation<Void, Task<Void>>() {
            // Listener callbacks run on the given executor. The handler returns the incoming task,
            // so a failure stays in the chain: if A, B and C are queued and A fails, B and C are
            // skipped, onError fires three times with A's error, and the count stays 0.
            @Override
            public Task<Void> then(Task<Void> task) {
                if (task.isCancelled()) {
                    AxisLog.i("File upload cancelled");
                    if (nvrUploadListener != null) {
                        nvrUploadListener.onError(new CancelException());
                    }
                } else if (task.isFaulted()) {
                    AxisLog.e("File upload failed");
                    AxisLog.exceptionWithStackTrace(task.getError());

                    if (nvrUploadListener != null) {
                        nvrUploadListener.onError(task.getError());
                    }
                } else {
                    uploadedFiles++;
                    if (nvrUploadListener != null) {
                        nvrUploadListener.onFileUploaded(uploadedFiles);
                    }
                }

                return task;
            }
        }, executor);
    }

    void queueFileForUploadAndDeletion(final File file, final Executor executor, final CancellationToken ct) {
        queueFileForUpload(file, executor, ct);
        // Deletion runs after the report whatever the outcome, including files skipped after an
        // earlier failure. Returning the same task keeps the chain's state for later entries.
        task = task.continueWithTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) {
                deleteFile(file);
                return task;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Only uploads queued before this call are awaited. waitForCompletion also returns normally
     * for faulted or cancelled tasks, so callers must rely on the listener to learn about errors.
     */
    void waitForQueueEmpty() throws InterruptedException {
        task.waitForCompletion();
    }

    private Task<Void> uploadFileAsync(final File file, final CancellationToken ct) {
        AxisLog.i("Uploading file: " + file + " to " + nvr);

        return
                Task.<Void>forResult(null).continueWithTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) throws Exception {
                        String path = createFilePathFromFile(file);
                        ResettableFileInputStream fis = new ResettableFileInputStream(file);
                        // The length is cast to int, so the value wraps for files larger than
                        // Integer.MAX_VALUE bytes.
                        int fileLength = (int)file.length();
                        return nvrSystemClient.transferToExternalAsync(nvr, path, fis, fileLength, true, ct);
                    }
                }, Task.BACKGROUND_EXECUTOR);
    }

    private String createFilePathFromFile(File file) {
        // The path is the storage root plus the bare file name: /tmp/a/clip.mp4 becomes /clip.mp4,
        // so files with the same name in different folders map to the same target.
        return USB_SAVE_LOCATION + file.getName();
    }

    private void deleteFile(File file) {
        AxisLog.i("Deleting file: " + file);
        if (!file.delete()) {
            AxisLog.w("Failed to delete file: " + file);
        }
    }
}
