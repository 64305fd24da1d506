/*
 * Writes device parameter rows, keyed by serial number and parameter name, through the
 * ContentResolver, both synchronously and through an AsyncQueryHandler. The synchronous path
 * updates the matching row and inserts one when nothing matched, all under a lock shared by every
 * instance. The asynchronous path starts an update whose cookie is the same ContentValues. When
 * that update reports zero changed rows, the handler's callback passes those values to
 * insertAsync, giving the same update-then-insert behaviour without blocking. Each async call
 * returns a token from a per-instance counter.
 */
package com.dortedex.acc.database;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;

import com.dortedex.lib.log.AxisLog;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Write device params to the database
 */
public class DeviceParamDatabaseWriter {
    /**
     * Holds the writer through a WeakReference so a pending callback does not keep it alive. If
     * the writer has been collected by the time an update matches nothing, the insert is skipped
     * and an error is logged.
     */
    private static class DeviceParamAsyncQueryHandler extends AsyncQueryHandler {
        private final WeakReference<DeviceParamDatabaseWriter> deviceParamDatabaseWriter;

        DeviceParamAsyncQueryHandler(DeviceParamDatabaseWriter deviceParamDatabaseWriter,
                                     ContentResolver contentResolver) {
            super(contentResolver);
            this.deviceParamDatabaseWriter = new WeakReference<>(deviceParamDatabaseWriter);
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            // Only an update that changed no rows and carried ContentValues as its cookie leads to
            // an insert; insertAsync and deleteAllAsync pass a null cookie.
            if (result == 0 && cookie != null && cookie instanceof ContentValues) {
                DeviceParamDatabaseWriter dpdw = deviceParamDatabaseWriter.get();
                if (dpdw != null) {
                    dpdw.insertAsync((ContentValues) cookie);
                } else {
                    AxisLog.e("WeakReference<DeviceParamDatabaseWriter> was null");
                }
            }
        }
    }

    /**
     * Static, so the update-then-insert sequence in update is serialized across every writer
     * instance, not just this one.
     */
    private static final Object databaseWriterLock = new Object();

    private static final String SQL_SERIAL_NUMBER_AND_PARAM_NAME_UPDATE_WHERE =
            "serial_number = ? AND param_name = ?";
    private final ContentResolver contentResolver;

    /**
     * Tokens start at 1 and grow by one per async call on this instance; nothing in this class
     * reads them back.
     */
    private AtomicInteger tokenCounter = new AtomicInteger(0);

    public DeviceParamDatabaseWriter(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    public int insertAsync(ContentValues contentValues) {
        int token = tokenCounter.incrementAndGet();
        // A new handler is created for each call. AsyncQueryHandler posts its callbacks to the
        // creating thread's Looper, so this must run on a thread that has one.
        DeviceParamAsyncQueryHandler handler = new DeviceParamAsyncQueryHandler(this, contentResolver);
        handler.startInsert(token, null, Contract.DEVICE_PARAM.CONTENT_URI, contentValues);
        return token;
    }

    public int updateAsync(ContentValues contentValues, String serialNumber) {
        int token = tokenCounter.incrementAndGet();
        // The serial number is added only when missing, so a value already present is kept and
        // written, while the WHERE clause always uses the argument. This changes the caller's
        // ContentValues object.
        if (!contentValues.containsKey("serial_number")) {
            contentValues.put("serial_number", serialNumber);
        }
        DeviceParamAsyncQueryHandler handler = new DeviceParamAsyncQueryHandler(this, contentResolver);
        // Passing contentValues as the cookie is what lets onUpdateComplete insert the same values
        // if no row matched the serial number and param_name.
        handler.startUpdate(
                token,
                contentValues,
                Contract.DEVICE_PARAM.CONTENT_URI,
                contentValues,
                SQL_SERIAL_NUMBER_AND_PARAM_NAME_UPDATE_WHERE,
                new String[]{serialNumber, String.valueOf(contentValues.get("param_name"))}
        );
        return token;
    }

    /**
     * Starts one independent async update per entry and returns at once, discarding the tokens.
     */
    public void updateAsync(Map<String, String> parameters, String serialNumber) {
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("param_name", parameter.getKey());
            contentValues.put("param_value", parameter.getValue());
            contentValues.put("serial_number", serialNumber);

            updateAsync(contentValues, serialNumber);
        }
    }

    /**
     * Blocks the calling thread for each entry in turn while it runs the update-then-insert.
     */
    public void update(Map<String, String> parameters, String serialNumber) {
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("param_name", parameter.getKey());
            contentValues.put("param_value", parameter.getValue());
            contentValues.put("serial_number", serialNumber);

            update(contentValues, serialNumber);
        }
    }

    private void update(ContentValues contentValues, String serialNumber) {
        if (!contentValues.containsKey("serial_number")) {
            contentValues.put("serial_number", serialNumber);
        }

        synchronized (databaseWriterLock) {
            //Try to update, if there were no update then insert
            int updRows = contentResolver.update(
                    Contract.DEVICE_PARAM.CONTENT_URI, contentValues,
                    SQL_SERIAL_NUMBER_AND_PARAM_NAME_UPDATE_WHERE,
                    new String[]{serialNumber, String.valueOf(contentValues.get("param_name"))});
            // Zero matched rows means the parameter is not stored yet, so it is inserted. Doing
            // both steps inside the lock stops another caller from inserting the same row in
            // between.
            if (updRows <= 0) {
                insert(contentValues);
            }
        }
    }

    private void insert(ContentValues contentValues) {
        // The provider returns a null URI when the insert fails. That failure becomes an unchecked
        // exception, which also aborts any remaining entries in update(Map, String).
        if (contentResolver.insert(Contract.DEVICE_PARAM.CONTENT_URI, contentValues) == null) {
            throw new RuntimeException("Failed to insert device params to ContentProvider.");
        }
    }

    public int deleteAllAsync() {
        int token = tokenCounter.incrementAndGet();
        AsyncQueryHandler handler = new DeviceParamAsyncQueryHandler(this, contentResolver);
        // A null selection deletes every row in the device-parameter table.
        handler.startDelete(token, null, Contract.DEVICE_PARAM.CONTENT_URI, null, null);
        return token;
    }
}
