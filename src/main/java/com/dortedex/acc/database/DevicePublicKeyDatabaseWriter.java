/*
 * Stores device certificates as serial-number/public-key rows in the public-key table, and removes
 * them all on request. Each single insert first registers the certificate with the AccTrustManager
 * singleton and then writes the row. The trust manager is therefore updated even when the provider
 * insert returns null.
 */
package com.dortedex.acc.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.dortedex.acc.https.AccTrustManager;
import com.dortedex.acc.sitesync.rest.autogen.model.Certificate;

import java.util.List;

public class DevicePublicKeyDatabaseWriter {
    private final ContentResolver contentResolver;

    public DevicePublicKeyDatabaseWriter(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    private Uri insert(ContentValues values) {
        return contentResolver.insert(Contract.DEVICE_PUBLIC_KEY.CONTENT_URI, values);
    }

    public Uri insert(Certificate certificate) {
        // Both fields are required because they are the only columns written. A missing one throws
        // before anything is registered or stored.
        if (certificate.getSerialNumber() == null || certificate.getPublicKey() == null) {
            throw new IllegalArgumentException("Serial number & public key must be included!");
        }

        AccTrustManager.getInstance().addTrustedCertificate(certificate);
        return insert(contentValuesFromCertificate(certificate));
    }

    /**
     * Counts the inserts that returned a non-null URI. An IllegalArgumentException from one
     * certificate stops the loop, leaving earlier ones stored and registered.
     */
    public int insert(List<Certificate> certs) {
        int rowsAffected = 0;
        for (Certificate cert : certs) {
            Uri uri = insert(cert);
            if (uri != null) {
                rowsAffected++;
            }
        }

        return rowsAffected;
    }

    private int delete(String where, String[] selectionArgs) {
        return contentResolver.delete(Contract.DEVICE_PUBLIC_KEY.CONTENT_URI, where, selectionArgs);
    }

    /**
     * A null selection removes every row; the return value is the provider's deleted-row count.
     */
    public int deleteAll() {
        return delete(null, null);
    }

    private static ContentValues contentValuesFromCertificate(Certificate certificate) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("device_serial_number",
                          certificate.getSerialNumber());
        contentValues.put("public_key", certificate.getPublicKey());
        return contentValues;
    }
}
