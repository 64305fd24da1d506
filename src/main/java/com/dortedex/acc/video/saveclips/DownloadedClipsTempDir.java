/*
 * Manages one fixed folder named Downloaded_clips under the app's cache directory. Every method
 * runs on a background thread and resolves with that folder's File object. createAndClearAsync
 * chains the two steps, and clearing runs only if creation succeeded. Creating and clearing log
 * disk failures instead of faulting, so a task can succeed with a folder that is missing or still
 * holds files.
 */
package com.dortedex.acc.video.saveclips;

import android.content.Context;

import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.log.AxisLog;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * This class is responsible for creating and clearing the Downloaded Clips temp dir,
 * as well as providing the temp dir.
 */
class DownloadedClipsTempDir {
    private static final String CLIPS_TEMP_DIR_NAME = "Downloaded_clips";

    Task<File> createAsync(final Context context) {
        return Task.callInBackground(new Callable<File>() {
            @Override
            public File call() throws IOException {
                File dir = getTempDir(context);

                // mkdirs also creates any missing parent folders; a false return is only logged,
                // and the same File is still returned.
                if (!dir.exists()) {
                    AxisLog.d("Temp dir " + dir + " does not exist, creating it");

                    if (!dir.mkdirs()) {
                        AxisLog.w("Unable to make temp dir " + dir.getName());
                    }
                }

                return dir;
            }
        });
    }

    Task<File> clearAsync(final Context context) {
        return Task.callInBackground(new Callable<File>() {
            @Override
            public File call() {
                File dir = getTempDir(context);
                // listFiles returns null when the folder is missing or is not a directory, and
                // that case counts as already clear.
                File[] downloadedClipTempFiles = dir.listFiles();

                if (downloadedClipTempFiles == null) {
                    return dir;
                }

                // Only direct entries are deleted. File.delete fails on a non-empty subfolder, and
                // that failure is only logged.
                for (File file : downloadedClipTempFiles) {
                    AxisLog.d("Deleting left-over file in temp dir: " + file);
                    if (!file.delete()) {
                        AxisLog.w("Unable to delete left-over file " + file.getName());
                    }
                }

                return dir;
            }
        });
    }

    Task<File> createAndClearAsync(final Context context) {
        // onSuccessTask skips the clear step when creation faulted or was cancelled, and that
        // outcome carries through to the returned task.
        return createAsync(context).onSuccessTask(new Continuation<File, Task<File>>() {
            @Override
            public Task<File> then(Task<File> createTask) throws Exception {
                return clearAsync(context);
            }
        });
    }

    Task<File> getTempDirAsync(final Context context) {
        return Task.callInBackground(new Callable<File>() {
            @Override
            public File call() throws Exception {
                return getTempDir(context);
            }
        });
    }

    /**
     * Builds the path only and does not touch the disk, so every method resolves to the same
     * location.
     */
    private File getTempDir(Context context) {
        return new File(context.getCacheDir(), CLIPS_TEMP_DIR_NAME);
    }
}
