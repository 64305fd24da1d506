/*
 * Downloads the selected recordings into a public Movies subfolder and makes each finished file
 * visible to the device's media storage. saveClips runs a Bolts chain: it resolves the folder on a
 * background executor, starts the download on the UI thread with a DownloadListener, and finally
 * logs any fault. As each file arrives, newer Android versions copy it into the MediaStore in the
 * background, and older ones ask the media scanner to index it. Progress and success are forwarded
 * to the progress listener as they come, and errors are posted to the main thread with the UNKNOWN
 * code.
 */
package com.dortedex.acc.video.saveclips;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.RequiresApi;

import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.data.Camera;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.MediaHelper;
import com.dortedex.lib.streaming.saveclip.DownloadClipsTask;
import com.dortedex.lib.timeline.EventDb;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Class responsible for downloading recorded clips and saving them to the phones media storage.
 */
class SaveToMediaClipSaver extends ClipSaver {

    private final Activity activity;
    /**
     * Built with a file provider authority and a folder name; used only for the MediaStore copy.
     */
    private final MediaHelper mediaHelper = new MediaHelper("com.dortedex.acc.fileprovider", "AXIS Camera Companion");
    /**
     * One download task per saver, so abort and cancel reach the same download that saveClips
     * started.
     */
    private final DownloadClipsHelperTask downloadClipsTask = new DownloadClipsHelperTask();

    SaveToMediaClipSaver(Activity activity) {
        this.activity = activity;
    }

    @Override
    void saveClips(final Camera finalCamera, final String finalPassword, final long finalPunchInTimeInMillis,
                   final long finalPunchOutTimeInMillis, final List<EventDb> finalExportEvents) {
        // An already-completed task starts the chain, so the folder lookup can be moved onto the
        // background executor.
        Task.<Void>forResult(null).onSuccessTask(new Continuation<Void, Task<File>>() {
            @Override
            public Task<File> then(Task<Void> task) throws Exception {
                // Folder lookup involves storage access, so it runs off the UI thread; its File
                // result feeds the next step.
                return Task.forResult(MediaHelper.getExternalFolder(AccApplication.getContext(),
                        "AXIS Camera Companion", Environment.DIRECTORY_MOVIES));
            }
        }, Task.BACKGROUND_EXECUTOR).onSuccessTask(new Continuation<File, Task<Void>>() {
            @Override
            public Task<Void> then(Task<File> task) throws Exception {
                // The download is started from the UI executor, and the resolved folder's absolute
                // path is its destination.
                downloadClipsTask.download(finalExportEvents, finalCamera, finalPassword,
                        finalPunchInTimeInMillis, finalPunchOutTimeInMillis, new DownloadListener(),
                        task.getResult().getAbsolutePath());
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                // Runs after both steps whatever their outcome; a fault in either one is logged
                // with its stack trace.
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
    }

    @Override
    void cancel() {
        downloadClipsTask.cancelDownload();
    }

    private static void scanMediaFile(Context context, File file) {
        // Legacy path for Android 9 and earlier: a scanner broadcast for the file's URI makes it
        // show up in media apps.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        scanIntent.setData(contentUri);
        context.sendBroadcast(scanIntent);
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private void copyFileToMediaStoreAsync(final File file) {
        Task.callInBackground(new Callable<String>() {

            @Override
            public String call() {
                // An exception here faults the task, which the continuation below logs as a failed
                // save; otherwise the returned path is logged.
                return mediaHelper.copyVideoFileToMediaStore(activity, file, file.getName()).getPath();
            }
        }).continueWith(new Continuation<String, Void>() {
            @Override
            public Void then(Task<String> task) {
                if (task.isFaulted()) {
                    AxisLog.e("Failed to save clip " + file.getName());
                } else {
                    AxisLog.d("Successfully saved clip to " + task.getResult() + " name: " + file.getName());
                }

                return null;
            }
        });
    }

    private class DownloadListener implements DownloadClipsTask.DownloadClipsListener {

        @Override
        public void onProgress(int completed, int totalRecordings, double progress) {
            getSaveProgressListener().onProgress(completed, totalRecordings, progress);
        }

        @Override
        public void onFileDownloaded(int index, int totalIndexes, File file) {
            // SDK above P means Android 10 and later, which matches the Q requirement on
            // copyFileToMediaStoreAsync.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                copyFileToMediaStoreAsync(file);
            } else {
                scanMediaFile(activity, file);
            }
        }

        @Override
        public void onSuccess(int recordings) {
            getSaveProgressListener().onSuccess(recordings);
        }

        @Override
        public void onError(final int completed, final int totalRecordings) {
            // Posted to the main looper because the receiving listener updates fragment views; no
            // specific error code is available here.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    getSaveProgressListener().onError(completed, totalRecordings, ClipSaver.ErrorCode.UNKNOWN);
                }
            });
        }

    }
}
