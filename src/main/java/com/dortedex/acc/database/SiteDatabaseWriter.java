/*
 * Sends asynchronous updates of a single site row, addressed by appending the site id to the SITE
 * content Uri. All updates go through one handler created together with the writer. Each call
 * takes the next token from the counter and returns it. No completion callback is overridden, so
 * update results are not observed.
 */
package com.dortedex.acc.database;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import java.util.concurrent.atomic.AtomicInteger;

public class SiteDatabaseWriter {

    /**
     * Created in the constructor, so as a Handler it binds to the constructing thread's Looper;
     * that thread must have one.
     */
    private final AsyncQueryHandler asyncQueryHandler;
    private final AtomicInteger tokenCounter = new AtomicInteger(0);

    public SiteDatabaseWriter(ContentResolver contentResolver) {
        asyncQueryHandler = new CustomAsyncQueryHandler(contentResolver);
    }

    public int updateSiteInDatabaseAsync(long siteId, ContentValues contentValues) {
        final int token = tokenCounter.incrementAndGet();
        Uri contentUri = ContentUris.withAppendedId(Contract.SITE.CONTENT_URI, siteId);
        asyncQueryHandler.startUpdate(token, null, contentUri, contentValues, null, null);
        return token;
    }

    /**
     * Convenience overloads that wrap one key/value pair in ContentValues.
     */
    public int updateSiteInDatabaseAsync(long siteId, String key, String value) {
        ContentValues site = new ContentValues();
        site.put(key, value);
        return updateSiteInDatabaseAsync(siteId, site);
    }

    public int updateSiteInDatabaseAsync(long siteId, String key, int value) {
        ContentValues site = new ContentValues();
        site.put(key, value);
        return updateSiteInDatabaseAsync(siteId, site);
    }

    /**
     * Default {@link android.content.AsyncQueryHandler} without any state of its own.
     */
    private static class CustomAsyncQueryHandler extends AsyncQueryHandler {

        public CustomAsyncQueryHandler(ContentResolver contentResolver) {
            super(contentResolver);
        }

    }
}
