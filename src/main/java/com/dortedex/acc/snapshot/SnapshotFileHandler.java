/*
 * Stores camera snapshots as JPEG files in a "snapshots" folder under the app cache directory,
 * with each file named by appending ".jpeg" to the given name. saveSnapshotToFile streams bytes
 * into a file and creates the folder when needed, while reset and deleteSnapshotDir remove the
 * folder's direct children and the folder itself. The folder path is fixed in the constructor and
 * is the only state. No method here locks, so callers that write and read one name from several
 * threads must coordinate themselves.
 */
package com.dortedex.acc.snapshot;

import android.content.Context;

import com.dortedex.lib.log.AxisLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SnapshotFileHandler {

    private static final String SNAPSHOT_CACHE_DIR_NAME = "snapshots";

    private File snapshotDir;

    public SnapshotFileHandler(Context context) {
        snapshotDir = new File(context.getCacheDir(), SNAPSHOT_CACHE_DIR_NAME);
    }

    public boolean snapshotDirExists() {
        return snapshotDir.exists();
    }

    public boolean makeSnapshotDir() {
        return snapshotDir.mkdir();
    }

    public String getAbsolutePathToSnapshot(String snapshotName) {
        return getFilePathToSnapshot(snapshotName).getAbsolutePath();
    }

    public boolean snapshotExists(String snapshotName) {
        return getFilePathToSnapshot(snapshotName).exists();
    }

    public void deleteSnapshotDir() {
        if (snapshotDir.isDirectory()) {
            // Children are deleted first because File.delete only removes an empty folder; a child
            // that is itself a non-empty folder stays, and then the folder delete fails and is
            // logged.
            String[] children = snapshotDir.list();
            for (int i = 0; i < children.length; i++) {
                new File(snapshotDir, children[i]).delete();
            }
            if (snapshotDir.delete()) {
                AxisLog.d("Successfully deleted " + snapshotDir.getAbsolutePath());
            } else {
                AxisLog.e("Couldn't delete " + snapshotDir.getAbsolutePath());
            }
        } else {
            AxisLog.e(snapshotDir.getAbsolutePath() + " is not directory! It can't be deleted!");
        }
    }

    public boolean saveSnapshotToFile(String snapshotName, InputStream inputStream) {
        OutputStream outputStream = null;
        InputStream bufferedInputStream = null;
        try {
            int n;

            // Closing this buffered wrapper also closes the caller's stream, so the method takes
            // ownership of inputStream whether it succeeds or fails.
            bufferedInputStream = new BufferedInputStream(inputStream);
            snapshotDir.mkdirs(); // the folder exists only after a reset, not on a fresh install
            // Opening the output truncates any existing file of that name; if the folder could not
            // be made, this throws FileNotFoundException, which is logged and gives false.
            outputStream =
                    new BufferedOutputStream(new FileOutputStream(getFilePathToSnapshot
                            (snapshotName)));
            byte[] buf = new byte[1024];

            while ((n = bufferedInputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, n);
            }

            // Closing the output here flushes its buffer, so a late write error surfaces as
            // IOException before true is returned; the second close in finally has no further
            // effect on these streams.
            bufferedInputStream.close();
            outputStream.close();
            AxisLog.d("Snapshot is successfully saved to " + getAbsolutePathToSnapshot(snapshotName));
            return true;
        } catch (FileNotFoundException e) {
            AxisLog.e("FileNotFoundException: " + e.getMessage());
        } catch (IOException e) {
            AxisLog.e("IOException: " + e.getMessage());
        } finally {
            closeQuietly(bufferedInputStream);
            closeQuietly(outputStream);
        }
        return false;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing more can be done here
            }
        }
    }

    /**
     * Leaves an empty folder behind; if the delete failed the folder still exists, mkdir then
     * returns false and the error is logged.
     */
    public void reset() {
        if (snapshotDirExists()) {
            deleteSnapshotDir();
        }

        if (!makeSnapshotDir()) {
            AxisLog.e("Could not make directory for caching snapshots.");
        }
    }

    /**
     * For example "ABC_1" maps to snapshots/ABC_1.jpeg in the cache directory.
     */
    private File getFilePathToSnapshot(String snapshotName) {
        return new File(snapshotDir, snapshotName + ".jpeg");
    }

}
