/*
 * Saves a PTZ status in the background. It queries the joined MY_AXIS_AND_RUNTIME_CAMERA rows that
 * match the serial number and video source. For each row it writes ptz_status through
 * RuntimeCameraDatabaseWriter, keyed by that row's _id. The Task is not returned, so callers
 * cannot wait for or observe the write. PtzStatusDatabaseFetcher reads the same column back.
 */
package com.dortedex.acc.device.ptz;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import bolts.Task;

import com.dortedex.acc.database.Contract;
import com.dortedex.acc.database.RuntimeCameraDatabaseWriter;
import com.dortedex.lib.log.AxisLog;

import java.util.concurrent.Callable;

public class PtzStatusDatabaseWriter {
    private static final String SQL_MY_AXIS_CAMERA_QUERY_SERIAL_AND_VIDEO_SOURCE =
            "serial_number = ? AND video_source = ?";

    private final ContentResolver contentResolver;
    private final RuntimeCameraDatabaseWriter runtimeCameraDatabaseWriter;

    public PtzStatusDatabaseWriter(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
        // Each writer instance builds and owns its RuntimeCameraDatabaseWriter on the same
        // resolver.
        this.runtimeCameraDatabaseWriter = new RuntimeCameraDatabaseWriter(contentResolver);
    }

    public void writePtzStatusAsync(
            final PtzStatus ptzStatus,
            final String serialNumber,
            final int videoSourceIndex
    ) {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                Cursor cameraCursor = getCameraCursor(serialNumber, videoSourceIndex);
                // Only a null cursor is logged; an empty result silently writes nothing.
                if (cameraCursor == null) {
                    String errorMessage = "Failed to save PTZ status, no"
                            + " database item found for serial number " + serialNumber
                            + " and video source " + videoSourceIndex;
                    AxisLog.w(errorMessage);
                    return null;
                }
                try {
                    // Every matching row is updated, not only the first as in the fetcher. The
                    // cursor starts before the first row, so moveToNext visits all rows.
                    while (cameraCursor.moveToNext()) {
                        writePtzStatusToDatabase(ptzStatus, cameraCursor);
                    }
                } finally {
                    cameraCursor.close();
                }
                return null;
            }
        });
    }

    private Cursor getCameraCursor(String serialNumber, int videoSourceIndex) {
        return contentResolver.query(
                Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI,
                null,
                SQL_MY_AXIS_CAMERA_QUERY_SERIAL_AND_VIDEO_SOURCE,
                new String[]{serialNumber, String.valueOf(videoSourceIndex)},
                null
        );
    }

    private void writePtzStatusToDatabase(PtzStatus ptzStatus, Cursor cameraCursor) {
        // The cursor must already be positioned on a row. The stored number is
        // ptzStatus.getValue(), so SUPPORTED is written as 1.
        int columnIndex = cameraCursor.getColumnIndex("_id");
        int databaseId = cameraCursor.getInt(columnIndex);

        ContentValues contentValues = new ContentValues();
        contentValues.put("ptz_status", ptzStatus.getValue());
        runtimeCameraDatabaseWriter.update(contentValues, databaseId);
    }
}
