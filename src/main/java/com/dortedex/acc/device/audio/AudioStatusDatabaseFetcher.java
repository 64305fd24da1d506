/*
 * Reads a camera's audio status from the content provider in two queries. The joined camera view
 * is searched by serial number and video source for a row id. That id then selects the runtime
 * camera row, whose audio_status code is mapped to an AudioStatus. If either lookup finds nothing,
 * the result is UNKNOWN.
 */
package com.dortedex.acc.device.audio;

import android.content.ContentResolver;
import android.database.Cursor;

import com.dortedex.acc.database.Contract;
import com.dortedex.lib.log.AxisLog;

public class AudioStatusDatabaseFetcher {
    private static final String SQL_RUNTIME_CAMERA_QUERY_FOR_MY_AXIS_DB_ID =
            "my_axis_camera_id = ? ";
    private static final String SQL_MY_AXIS_CAMERA_QUERY_SERIAL_AND_VIDEO_SOURCE =
            "serial_number = ? AND video_source = ?";
    private final ContentResolver contentResolver;

    public AudioStatusDatabaseFetcher(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    public AudioStatus fetchAudioStatus(String serialNumber, int videoSource) {
        Integer axisCameraId = getMyAxisCameraId(serialNumber, videoSource);

        if (axisCameraId == null) {
            AxisLog.d("Failed to get audio status, no MY_AXIS_CAMERA"
                    + " database item found for serial number " + serialNumber
                    + " and video source " + videoSource);
            return AudioStatus.UNKNOWN;
        }

        return getAudioStatus(axisCameraId);
    }

    /**
     * Only the first matching row is used, and a null or empty cursor returns null.
     * Try-with-resources accepts a null cursor by skipping close.
     */
    private Integer getMyAxisCameraId(String serialNumber, int videoSource) {
        try (Cursor axisCamerasCursor =
                     contentResolver.query(Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI, null,
                             SQL_MY_AXIS_CAMERA_QUERY_SERIAL_AND_VIDEO_SOURCE,
                             new String[]{serialNumber, String.valueOf(videoSource)}, null)) {
            if (axisCamerasCursor != null && axisCamerasCursor.moveToFirst()) {
                return axisCamerasCursor.getInt(axisCamerasCursor.getColumnIndex("_id"));
            }
        }

        return null;
    }

    /**
     * The id is bound as the my_axis_camera_id selection argument. A stored code outside 0 to 3
     * makes AudioStatus.valueOf return null rather than UNKNOWN.
     */
    private AudioStatus getAudioStatus(int axisCameraId) {
        try (Cursor runtimeCamerasCursor =
                     contentResolver.query(Contract.RUNTIME_CAMERA.CONTENT_URI, null,
                             SQL_RUNTIME_CAMERA_QUERY_FOR_MY_AXIS_DB_ID,
                             new String[]{String.valueOf(axisCameraId)}, null)) {
            if (runtimeCamerasCursor != null && runtimeCamerasCursor.moveToFirst()) {
                return AudioStatus.valueOf(runtimeCamerasCursor
                        .getInt(runtimeCamerasCursor.getColumnIndex("audio_status")));
            }
            // Reached both for a null cursor and for a query that returned no rows.
            AxisLog.w("Failed to query RUNTIME_CAMERA for id " + axisCameraId);
            return AudioStatus.UNKNOWN;
        }
    }
}
