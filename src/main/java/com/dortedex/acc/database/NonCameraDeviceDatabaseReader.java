/*
 * Reads non-camera device rows from the provider and maps each one to a NonCameraDevice built from
 * serial number, address, HTTP and HTTPS ports, type and name. getAllNonCameraDevices returns
 * every row in cursor order, or an empty list when the cursor is null or empty. getNonCameraDevice
 * returns the first row matching a serial number, or null when none matches. Both methods close
 * their cursors with try-with-resources.
 */
package com.dortedex.acc.database;

import android.content.ContentResolver;
import android.database.Cursor;

import com.dortedex.acc.data.NonCameraDevice;

import java.util.ArrayList;
import java.util.List;

public class NonCameraDeviceDatabaseReader {
    private final ContentResolver contentResolver;
    private static final String GET_NON_CAMERA_DEVICE_WITH_SERIAL_NUMBER_SELECTION =
            "serial_number = ?";

    public NonCameraDeviceDatabaseReader(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    public List<NonCameraDevice> getAllNonCameraDevices() {
        final List<NonCameraDevice> devices = new ArrayList<>();
        try (
                Cursor cursor = contentResolver.query(
                        Contract.NON_CAMERA_DEVICE.CONTENT_URI,
                        null, null, null, null)
        ) {
            if (cursor != null) {
                // Starting before the first row, moveToNext visits each row once and returns false
                // at the end, so an empty cursor adds nothing.
                while (cursor.moveToNext()) {
                    String serialNumber = cursor.getString(cursor.getColumnIndex(
                            "serial_number"));
                    String productAddress = cursor.getString(cursor.getColumnIndex(
                            "product_address"));
                    // The port columns are read as ints, matching the integer values
                    // NonCameraDeviceDatabaseWriter stores under these column names.
                    int httpPort = cursor.getInt(cursor.getColumnIndex("product_http_port"));
                    int httpsPort = cursor.getInt(cursor.getColumnIndex("product_https_port"));
                    String type = cursor.getString(cursor.getColumnIndex("type"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    devices.add(
                            new NonCameraDevice(serialNumber, productAddress, httpPort, httpsPort, type, name)
                    );
                }
            }
        }
        return devices;
    }

    public NonCameraDevice getNonCameraDevice(String serialNumber) {
        try (Cursor cursor = contentResolver.query(
                Contract.NON_CAMERA_DEVICE.CONTENT_URI,
                null,
                GET_NON_CAMERA_DEVICE_WITH_SERIAL_NUMBER_SELECTION,
                new String[]{serialNumber},
                null)) {
            // Only the first matching row is read; any further rows with the same serial number
            // are ignored.
            if (cursor != null && cursor.moveToFirst()) {
                String productAddress = cursor.getString(cursor.getColumnIndex(
                        "product_address"));
                int httpPort = cursor.getInt(cursor.getColumnIndex("product_http_port"));
                int httpsPort = cursor.getInt(cursor.getColumnIndex("product_https_port"));
                String type = cursor.getString(cursor.getColumnIndex("type"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                // The serial number comes from the argument rather than the row; the selection
                // guarantees the two are equal.
                return new NonCameraDevice(serialNumber, productAddress, httpPort, httpsPort, type, name);
            }
        }
        return null;
    }
}
