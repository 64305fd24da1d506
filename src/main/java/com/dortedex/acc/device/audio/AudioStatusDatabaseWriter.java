/*
 * Saves an audio status code to the runtime camera records for one serial number and video source.
 * The joined camera view is queried for matching rows, and each row's id is passed with the new
 * audio_status value to RuntimeCameraDatabaseWriter.
 */
package com.dortedex.acc.device.audio;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.dortedex.acc.database.Contract;
import com.dortedex.acc.database.RuntimeCameraDatabaseWriter;
import com.dortedex.lib.log.AxisLog;

public class AudioStatusDatabaseWriter {
    private static final String SQL_MY_AXIS_CAMERA_QUERY_SERIAL_AND_VIDEO_SOURCE =
            "serial_number = ? AND video_source = ?";

    private final ContentResolver contentResolver;
    private final RuntimeCameraDatabaseWriter runtimeCameraDatabaseWriter;

    public AudioStatusDatabaseWriter(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
        this.runtimeCameraDatabaseWriter = new RuntimeCameraDatabaseWriter(contentResolver);
    }

    public void writeAudioStatus(AudioStatus audioStatus, String serialNumber, int videoSource) {
        // This method owns the returned cursor, so it is closed in the finally block below even if
        // an update throws.
        Cursor myAxisCamerasCursor = getCameraCursor(serialNumber, videoSource);

        if (myAxisCamerasCursor == null) {
            AxisLog.w("Failed to save audio status, no"
                    + " database item found for serial number " + serialNumber
                    + " and video source " + videoSource);
            return;
        }

        try {
            // Every matching row is updated, not just the first. An empty cursor writes nothing
            // and logs nothing, unlike the null case above.
            while (myAxisCamerasCursor.moveToNext()) {
                int id = myAxisCamerasCursor.getInt(myAxisCamerasCursor.getColumnIndex("_id"));

                // A fresh ContentValues per row holds only audio_status, so each update carries
                // just that one column.
                ContentValues contentValues = new ContentValues();
                contentValues.put("audio_status", audioStatus.getValue());
                this.runtimeCameraDatabaseWriter.update(contentValues, id);
            }
        } finally {
            myAxisCamerasCursor.close();
        }
    }

    private Cursor getCameraCursor(String serialNumber, int videoSource) {
        return contentResolver
                .query(Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI, null,
                        SQL_MY_AXIS_CAMERA_QUERY_SERIAL_AND_VIDEO_SOURCE,
                        new String[]{serialNumber, String.valueOf(videoSource)}, null);
    }
}
