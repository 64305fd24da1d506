/*
 * Looks up the stored public key for one device serial number and wraps it, together with that
 * serial number, in a Certificate. Only the first matching row is used. Null is returned when the
 * cursor is null or no row matches.
 */
package com.dortedex.acc.database;

import android.content.ContentResolver;
import android.database.Cursor;

import com.dortedex.acc.sitesync.rest.autogen.model.Certificate;

public class DevicePublicKeyDatabaseReader {
    private final ContentResolver contentResolver;

    private static final String CERTIFICATE_FOR_DEVICE_SERIAL_NUMBER =
            "device_serial_number = ?";

    public DevicePublicKeyDatabaseReader(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    public Certificate getCertificateForDevice(String deviceSerialNumber) {
        try (
                Cursor cursor = contentResolver.query(
                        Contract.DEVICE_PUBLIC_KEY.CONTENT_URI,
                        null,
                        CERTIFICATE_FOR_DEVICE_SERIAL_NUMBER,
                        new String[]{deviceSerialNumber},
                        null)
        ) {
            // moveToFirst returns false for an empty result, so an unknown device falls through to
            // return null after the cursor is closed.
            if (cursor != null && cursor.moveToFirst()) {
                String publicKeyData = cursor.getString(cursor.getColumnIndex(
                        "public_key"));
                return new Certificate()
                        .serialNumber(deviceSerialNumber)
                        .publicKey(publicKeyData);
            }
        }
        return null;
    }
}
