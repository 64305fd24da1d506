/*
 * Writes device links to the video source link table through a ContentResolver. Single inserts
 * check that the four key columns are present before calling the provider. List inserts run that
 * same path one link at a time and count the rows that got a Uri. Deletes are synchronous and
 * return row counts, except deleteAllAsync, which hands the delete to a new AsyncQueryHandler and
 * returns only its token.
 */
package com.dortedex.acc.database;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.dortedex.acc.sitesync.rest.autogen.model.DeviceLink;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoSourceLinkDatabaseWriter {

    private final ContentResolver contentResolver;
    private AtomicInteger tokenCounter = new AtomicInteger(0);

    public VideoSourceLinkDatabaseWriter(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    /**
     * info may be absent, but the other four keys must be non-null or IllegalArgumentException is
     * thrown before any write. Returns whatever Uri the provider gives, which may be null.
     */
    public Uri insert(ContentValues contentValues) {
        if(contentValues.get("camera_serial_number") == null
                || contentValues.get("video_source_index") == null
                || contentValues.get("non_camera_device_serial_number") == null
                || contentValues.get("type") == null)
        {
            throw new IllegalArgumentException("Camera serial number, video source index, " +
                    "non-camera device serial number and type must be included");
        }

        Uri uri = contentResolver.insert(Contract.VIDEO_SOURCE_LINK.CONTENT_URI, contentValues);
        return uri;
    }

    /**
     * A DeviceLink missing a required field reaches the check through these values and throws
     * there.
     */
    public Uri insert(DeviceLink deviceLink) {
        ContentValues contentValues = contentValuesFromDeviceLink(deviceLink);
        Uri uri = insert(contentValues);
        return uri;
    }

    /**
     * Not transactional: an exception on one link ends the loop after earlier links were already
     * inserted. Otherwise it returns how many inserts yielded a non-null Uri; for example, 3 links
     * with one null Uri give 2.
     */
    public int insert(List<DeviceLink> deviceLinks) {
        int results = 0;
        for(DeviceLink deviceLink : deviceLinks)
        {
            Uri uri = insert(deviceLink);
            if(uri != null) results++;
        }
        return results;
    }

    /**
     * Removes every link of the camera, regardless of type and source index.
     */
    public int delete(String cameraSerialNumber){
        String where = "camera_serial_number = ?";
        String[] whereArgs = new String[] { cameraSerialNumber };
        int numberOfRowsDeleted = contentResolver.delete(
                Contract.VIDEO_SOURCE_LINK.CONTENT_URI,
                where,
                whereArgs);
        return numberOfRowsDeleted;
    }

    /**
     * Matches on camera serial, source index and linked device serial only. Type and info are not
     * compared, so links that differ only in type are all removed.
     */
    public int delete(DeviceLink deviceLink){
        String where = "camera_serial_number = ?"
                + " AND "
                + "video_source_index = ?"
                + " AND "
                + "non_camera_device_serial_number = ?";
        String[] whereArgs = new String[] {
                deviceLink.getVideoSourceSerialNumber(),
                String.valueOf(deviceLink.getVideoSourceIndex()),
                deviceLink.getNonCameraDeviceSerialNumber() };
        int numberOfRowsDeleted = contentResolver.delete(
                Contract.VIDEO_SOURCE_LINK.CONTENT_URI,
                where,
                whereArgs);
        return numberOfRowsDeleted;
    }

    /**
     * A null selection deletes every row in the table.
     */
    public int deleteAll(){
        int numberOfRowsDeleted = contentResolver.delete(
                Contract.VIDEO_SOURCE_LINK.CONTENT_URI,
                null,
                null);
        return numberOfRowsDeleted;
    }

    /**
     * The handler binds to the calling thread's Looper, so this must be called from a thread that
     * has one. No completion callback is overridden, so the deleted count is not reported.
     */
    public int deleteAllAsync(){
        int currentToken = tokenCounter.incrementAndGet();

        new VideoSourceLinkAsyncQueryHandler(contentResolver)
                .startDelete(
                        currentToken,
                        null,
                        Contract.VIDEO_SOURCE_LINK.CONTENT_URI,
                        null,
                        null
                );

        return currentToken;
    }

    private static class VideoSourceLinkAsyncQueryHandler extends AsyncQueryHandler {

        private VideoSourceLinkAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

    }

    /**
     * Mirrors the reader's mapping: the video source serial number is stored as
     * camera_serial_number.
     */
    private static ContentValues contentValuesFromDeviceLink(DeviceLink deviceLink)
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put("camera_serial_number",
                deviceLink.getVideoSourceSerialNumber());
        contentValues.put("video_source_index",
                deviceLink.getVideoSourceIndex());
        contentValues.put("non_camera_device_serial_number",
                deviceLink.getNonCameraDeviceSerialNumber());
        contentValues.put("type", deviceLink.getType());
        contentValues.put("info", deviceLink.getInfo());

        return contentValues;
    }

}
