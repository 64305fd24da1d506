/*
 * Starts asynchronous updates to one camera row, addressed by appending its id to the camera
 * content URI, through a single AsyncQueryHandler built in the constructor. Completion is never
 * observed because the handler overrides no callback. The token from the per-instance counter is
 * only returned to the caller.
 */
package com.dortedex.acc.database;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;

import java.util.concurrent.atomic.AtomicInteger;

public class MyAxisCameraDatabaseWriter {

    private static class CustomAsyncQueryHandler extends AsyncQueryHandler {

        CustomAsyncQueryHandler(ContentResolver contentResolver) {
            super(contentResolver);
        }

    }

    private final AsyncQueryHandler asyncQueryHandler;
    private AtomicInteger tokenCounter = new AtomicInteger(0);

    /**
     * The handler is created here, so the constructing thread must have a Looper for
     * AsyncQueryHandler to work.
     */
    public MyAxisCameraDatabaseWriter(ContentResolver contentResolver) {
        asyncQueryHandler = new CustomAsyncQueryHandler(contentResolver);
    }

    public int updateMyAxisCameraInDatabaseAsync(long id, ContentValues values) {
        int token = tokenCounter.incrementAndGet();
        // No selection is given because the id appended to the URI picks the row.
        asyncQueryHandler.startUpdate(token, null, ContentUris.withAppendedId(Contract.MY_AXIS_CAMERA.CONTENT_URI, id),
                values, null, null);
        return token;
    }

    /**
     * Writes a single column, named by key, with a string value.
     */
    public int updateMyAxisCameraInDatabaseAsync(long id, String key, String value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(key, value);
        return updateMyAxisCameraInDatabaseAsync(id, contentValues);
    }
}
