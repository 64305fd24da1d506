/*
 * Reads tunnel-type device links for one camera from the video source link table and converts each
 * row into a DeviceLink. The query filters on the camera serial number and the Tunnel enum name.
 * The cursor is closed by try-with-resources.
 */
package com.dortedex.acc.database;

import android.content.ContentResolver;
import android.database.Cursor;

import com.dortedex.acc.sitesync.rest.autogen.model.DeviceLink;

import java.util.ArrayList;
import java.util.List;

public class VideoSourceLinkDatabaseReader {

    /**
     * The name() of each constant is the value stored in the type column.
     */
    public enum DeviceLinkType {
        Tunnel;
    }

    private static final String VIDEO_SOURCE_LINKS_FOR_CAMERA_SERIAL_NUMBER_AND_TYPE_SELECTION =
            "camera_serial_number = ? AND type = ?";

    private final ContentResolver contentResolver;

    public VideoSourceLinkDatabaseReader(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    public List<DeviceLink> getTunnelDeviceLinksForCamera(String cameraSerialNumber){
        List<DeviceLink> deviceLinks = new ArrayList<>();

        try (Cursor cursor = contentResolver.query(
                Contract.VIDEO_SOURCE_LINK.CONTENT_URI,
                null,
                VIDEO_SOURCE_LINKS_FOR_CAMERA_SERIAL_NUMBER_AND_TYPE_SELECTION,
                new String[]{cameraSerialNumber, DeviceLinkType.Tunnel.name()},
                null)) {

            // A null resource is allowed in try-with-resources and is simply not closed; the empty
            // list is returned when the provider gives no cursor.
            if(cursor == null) return deviceLinks;

            while(cursor.moveToNext()) {
                // Read as an int and widened to long for the DeviceLink builder.
                long sourceIndex = cursor.getInt(cursor.getColumnIndex("video_source_index"));
                String linkedSerialNumber = cursor.getString(cursor.getColumnIndex("non_camera_device_serial_number"));
                String type = cursor.getString(cursor.getColumnIndex("type"));
                String info = cursor.getString(cursor.getColumnIndex("info"));

                // The video source serial number comes from the argument rather than a column,
                // since the selection already fixes it.
                DeviceLink deviceLink = new DeviceLink()
                        .videoSourceSerialNumber(cameraSerialNumber)
                        .videoSourceIndex(sourceIndex)
                        .nonCameraDeviceSerialNumber(linkedSerialNumber)
                        .type(type)
                        .info(info);
                deviceLinks.add(deviceLink);
            }
        }

        return deviceLinks;
    }

}
