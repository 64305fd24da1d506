/*
 * Maintains the non-camera device table through the ContentResolver: inserts, updates and deletes
 * keyed by serial number, plus an asynchronous delete of every row. Before writing, each insert
 * pushes the device's serial number and address into the TunnelCamerasCache singleton. That cache
 * is therefore updated even when the provider insert returns null. Updates require the serial
 * number inside the ContentValues and use it as the only match condition.
 */
package com.dortedex.acc.database;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.dortedex.acc.data.NonCameraDevice;
import com.dortedex.acc.tunnel.TunnelCamerasCache;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class NonCameraDeviceDatabaseWriter {
    /**
     * Overrides no callback, so its operations' results are not observed; it only runs the delete
     * off the calling thread.
     */
    private static class NonCameraDeviceAsyncQueryHandler extends AsyncQueryHandler {
        private NonCameraDeviceAsyncQueryHandler(ContentResolver contentResolver) {
            super(contentResolver);
        }
    }

    private final ContentResolver contentResolver;
    private AtomicInteger tokenCounter = new AtomicInteger(0);

    public NonCameraDeviceDatabaseWriter(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    private Uri insert(ContentValues values) {
        // This check runs before the cache update, so a device without a serial number reaches
        // neither the cache nor the table.
        if (values.get("serial_number") == null) {
            throw new IllegalArgumentException("Serial number must be included!");
        }

        TunnelCamerasCache.getInstance().updateNonCameraDeviceAddress(values.getAsString("serial_number"),
                                                                      values.getAsString("product_address"));

        return contentResolver.insert(Contract.NON_CAMERA_DEVICE.CONTENT_URI, values);
    }

    public Uri insert(NonCameraDevice device) {
        return insert(contentValuesFromDevice(device));
    }

    /**
     * Counts the inserts that returned a non-null URI. An IllegalArgumentException for one device
     * aborts the rest, leaving earlier ones written and cached.
     */
    public int insert(List<NonCameraDevice> devices) {
        int rowsAffected = 0;
        for (NonCameraDevice device : devices) {
            Uri uri = insert(device);
            if (uri != null) {
                rowsAffected++;
            }
        }
        return rowsAffected;
    }

    /**
     * Returns the number of rows changed. Zero means no row has that serial number, and nothing is
     * inserted in that case. Every key in contentValues, including serial_number, is written.
     */
    public int update(ContentValues contentValues) {
        if (contentValues.get("serial_number") == null) {
            throw new IllegalArgumentException("Serial number must be included!");
        }

        return contentResolver.update(
                Contract.NON_CAMERA_DEVICE.CONTENT_URI,
                contentValues,
                "serial_number = ?",
                new String[]{contentValues.getAsString("serial_number")});
    }

    public int update(String serialNumber, String column, String value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("serial_number", serialNumber);
        contentValues.put(column, value);
        return update(contentValues);
    }

    /**
     * Writes all six fields from the device; a null serial number throws IllegalArgumentException.
     */
    public int update(NonCameraDevice device) {
        return update(contentValuesFromDevice(device));
    }

    /**
     * where and selectionArgs are passed to the provider unchanged; a null where deletes every
     * row.
     */
    public int delete(String where, String[] selectionArgs) {
        return contentResolver.delete(Contract.NON_CAMERA_DEVICE.CONTENT_URI, where, selectionArgs);
    }

    public int delete(String serialNumber) {
        return delete("serial_number = ?", new String[]{serialNumber});
    }

    public int deleteAll() {
        return delete(null, null);
    }

    /**
     * Creates a handler on the calling thread, which needs a Looper, and returns the token without
     * waiting for the delete.
     */
    public int deleteAllAsync() {
        int token = tokenCounter.incrementAndGet();
        NonCameraDeviceAsyncQueryHandler queryHandler = new NonCameraDeviceAsyncQueryHandler(
                contentResolver);
        queryHandler.startDelete(token, null, Contract.NON_CAMERA_DEVICE.CONTENT_URI, null, null);
        return token;
    }

    /**
     * These column names must match those read by NonCameraDeviceDatabaseReader. The ports are
     * stored as integers.
     */
    private static ContentValues contentValuesFromDevice(NonCameraDevice device) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("serial_number", device.getSerialNumber());
        contentValues.put("name", device.getName());
        contentValues.put("type", device.getType());
        contentValues.put("product_address", device.getProductAddress());
        contentValues.put("product_http_port", device.getHttpPort());
        contentValues.put("product_https_port", device.getHttpsPort());
        return contentValues;
    }

}
