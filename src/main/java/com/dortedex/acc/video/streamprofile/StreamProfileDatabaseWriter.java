/*
 * Sends stream profile updates to the content provider without blocking the caller, tagging each
 * request with a fresh token.
 */
package com.dortedex.acc.video.streamprofile;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;

import com.dortedex.acc.database.Contract;

import java.util.concurrent.atomic.AtomicInteger;

public class StreamProfileDatabaseWriter {

  private AtomicInteger tokenCounter = new AtomicInteger(0);
  private final AsyncQueryHandler asyncQueryHandler;

  public StreamProfileDatabaseWriter(ContentResolver resolver) {
    asyncQueryHandler = new StreamProfileDatabaseWriter.StreamProfileAsyncQueryHandler(resolver);
  }

  public int updateAsync(ContentValues values, long id) {
    // Tokens start at 1 and increase by one per call. The atomic counter keeps them distinct
    // across threads.
    int token = tokenCounter.incrementAndGet();
    // The row is picked by the id appended to the table URI, so id 7 gives a URI ending in /7 and
    // no selection is passed.
    asyncQueryHandler.startUpdate(token, null, ContentUris.withAppendedId(
        Contract.STREAM_PROFILE.CONTENT_URI, id), values, null, null);
    return token;
  }

  private static class StreamProfileAsyncQueryHandler extends AsyncQueryHandler {
    StreamProfileAsyncQueryHandler(ContentResolver resolver) {
      super(resolver);
    }
  }

}
