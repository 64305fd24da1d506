/*
 * Reads the stored PTZ status of one camera video source off the calling thread, using two
 * content-resolver lookups. The first finds the joined MY_AXIS_AND_RUNTIME_CAMERA row for the
 * serial number and video source and takes its _id. The second finds the RUNTIME_CAMERA row whose
 * my_axis_camera_id equals that id and maps its ptz_status integer through PtzStatus.valueOf. A
 * null cursor or an absent row at either step ends in UNKNOWN, not an exception.
 */
package com.dortedex.acc.device.ptz;

import android.content.ContentResolver;
import android.database.Cursor;

import bolts.Task;

import com.dortedex.acc.database.Contract;
import com.dortedex.lib.log.AxisLog;

import java.util.concurrent.Callable;

public class PtzStatusDatabaseFetcher {
    private static final String SQL_MY_AXIS_CAMERA_QUERY_SERIAL_AND_VIDEO_SOURCE =
            "serial_number = ? AND video_source = ?";

    private static final String SQL_RUNTIME_CAMERA_QUERY_FOR_MY_AXIS_DB_ID =
            "my_axis_camera_id = ? ";

    private final ContentResolver contentResolver;

    public PtzStatusDatabaseFetcher(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    public Task<PtzStatus> fetchPtzStatusAsync(
            final String serialNumber,
            final int videoSourceIndex
    ) {
        // Task.callInBackground runs both queries on a Bolts background executor, and the status
        // reaches the caller through the returned Task.
        return Task.callInBackground(new Callable<PtzStatus>() {
            @Override
            public PtzStatus call() {
                Integer myAxisCameraId = getMyAxisCameraId(serialNumber, videoSourceIndex);
                if (myAxisCameraId == null) {
                    String errorMessage = "Failed to get PTZ status, no MY_AXIS_CAMERA"
                            + " database item found for serial number " + serialNumber
                            + " and video source " + videoSourceIndex;
                    AxisLog.d(errorMessage);
                    return PtzStatus.UNKNOWN;
                }
                return getPtzStatus(myAxisCameraId);
            }
        });
    }

    /**
     * Returns null both for a null cursor and for no matching row, which the caller treats the
     * same way. If several rows match, only the first is used. The index travels as a string
     * because selection arguments are strings.
     */
    private Integer getMyAxisCameraId(String serialNumber, int videoSourceIndex) {
        Cursor cameraCursor = contentResolver.query(
                Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI,
                null,
                SQL_MY_AXIS_CAMERA_QUERY_SERIAL_AND_VIDEO_SOURCE,
                new String[] {serialNumber, String.valueOf(videoSourceIndex)},
                null
        );
        if (cameraCursor == null) {
            return null;
        }
        // The finally block closes the cursor even when the method returns from inside the try.
        try {
            if (cameraCursor.moveToFirst()) {
                int columnIndex = cameraCursor.getColumnIndex("_id");
                return cameraCursor.getInt(columnIndex);
            }
        } finally {
            cameraCursor.close();
        }
        return null;
    }

    private PtzStatus getPtzStatus(int myAxisCameraId) {
        Cursor runtimeCursor = contentResolver.query(
                Contract.RUNTIME_CAMERA.CONTENT_URI,
                null,
                SQL_RUNTIME_CAMERA_QUERY_FOR_MY_AXIS_DB_ID,
                new String[]{String.valueOf(myAxisCameraId)},
                null
        );
        if (runtimeCursor == null) {
            AxisLog.w("Failed to query RUNTIME_CAMERA for id " + myAxisCameraId);
            return PtzStatus.UNKNOWN;
        }
        try {
            if (runtimeCursor.moveToFirst()) {
                int columnIndex = runtimeCursor.getColumnIndex("ptz_status");
                // The stored integer goes through SparseArray.get, so a value other than 0, 1 or 2
                // comes back as null rather than UNKNOWN.
                return PtzStatus.valueOf(runtimeCursor.getInt(columnIndex));
            }
        } finally {
            runtimeCursor.close();
        }
        // The cursor exists but holds no row for this id.
        return PtzStatus.UNKNOWN;
    }
}
