/*
 * Finds a playable ringtone. It queries the content resolver to see whether the default ringtone
 * URI yields at least one row, and falls back to RingtoneManager.getValidRingtoneUri, then to
 * null. retrieveRingtoneAsync runs that query through an AsyncQueryHandler and hands a Ringtone to
 * the listener in the completion callback. retrieveRingtoneUri does the same check on the calling
 * thread and returns the Uri. cancel sets a flag that suppresses delivery and cancels the pending
 * query. That flag is never reset, so nothing more is delivered after cancel.
 */
package com.dortedex.acc.doorstation;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.dortedex.lib.log.AxisLog;

class RingtoneRetriever {

    interface RingtoneRetrieverListener {
        void onRingtoneRetrieved(Ringtone ringtone);
    }

    /**
     * AsyncQueryHandler that reduces a query result to whether it returned at least one row.
     */
    private static class UriLookupAsyncQueryHandler extends AsyncQueryHandler {

        private interface UriLookupAsyncQueryListener {
            void onUriLookupCompleted(boolean isUriAvailable);
        }

        private UriLookupAsyncQueryListener listener;

        UriLookupAsyncQueryHandler(ContentResolver cr, UriLookupAsyncQueryListener listener) {
            super(cr);
            this.listener = listener;
        }

        @Override
        // Called when an asynchronous query is completed.
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // A null cursor counts as unavailable. A non-null cursor is closed right after
            // checking for a first row.
            boolean isCursorAvailable = false;
            if (cursor != null) {
                isCursorAvailable = cursor.moveToFirst();
                cursor.close();
            }
            notifyUriLookupListener(isCursorAvailable);
        }

        private void notifyUriLookupListener(boolean isUriAvailable) {
            UriLookupAsyncQueryListener currentListener = listener;
            if (currentListener != null) {
                currentListener.onUriLookupCompleted(isUriAvailable);
            }
        }

    }

    /**
     * The same token is passed to startQuery and cancelOperation, so cancel targets this lookup.
     */
    private static final int URI_LOOKUP_TOKEN = 1;

    private final Context context;
    private UriLookupAsyncQueryHandler queryHandler;
    /**
     * Checked both in the lookup callback and before notifying, so results arriving after cancel
     * are dropped.
     */
    private boolean cancelRequested = false;

    RingtoneRetriever(Context context) {
        this.context = context;
    }

    void retrieveRingtoneAsync(final RingtoneRetrieverListener listener) {
        // A null listener returns before any query starts. Each call replaces queryHandler, so
        // cancel reaches only the latest lookup.
        if (listener == null) {
            return;
        }

        final Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        queryHandler = new UriLookupAsyncQueryHandler(context.getContentResolver(),
                new UriLookupAsyncQueryHandler.UriLookupAsyncQueryListener() {
            @Override
            public void onUriLookupCompleted(boolean isUriAvailable) {
                if (cancelRequested) {
                    return;
                }

                if (isUriAvailable) {
                    Ringtone ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
                    notifyRingtoneRetrieverListener(listener, ringtone);
                } else {
                    AxisLog.d("Default ringtone not available, trying to find any valid ringtone");
                    // Used only when the default ringtone row is missing. A null result leads to
                    // the listener receiving null.
                    Uri otherRingtoneUri = RingtoneManager.getValidRingtoneUri(context);
                    if (otherRingtoneUri != null) {
                        Ringtone ringtone = RingtoneManager.getRingtone(context, otherRingtoneUri);
                        notifyRingtoneRetrieverListener(listener, ringtone);
                    } else {
                        AxisLog.d("Failed to find valid ringtone");
                        notifyRingtoneRetrieverListener(listener, null);
                    }
                }
            }
        });
        // The projection, selection and sort order are null because only the existence of a row
        // matters.
        queryHandler.startQuery(URI_LOOKUP_TOKEN, null, ringtoneUri, null, null, null, null);
    }

    /**
     * Synchronous form of the lookup, so it blocks the calling thread on the query.
     * try-with-resources closes the cursor on every return and accepts a null cursor.
     */
    public Uri retrieveRingtoneUri() {
        Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

        try (Cursor cursor = context.getContentResolver().query(ringtoneUri, null, null, null, null)) {
            boolean isUriAvailable = (cursor != null && cursor.moveToFirst());
            if (isUriAvailable) {
                return ringtoneUri;
            } else {
                AxisLog.d("Default ringtone not available, trying to find any valid ringtone");
                Uri otherRingtoneUri = RingtoneManager.getValidRingtoneUri(context);
                if (otherRingtoneUri != null) {
                    return otherRingtoneUri;
                } else {
                    AxisLog.d("Failed to find valid ringtone");
                    return null;
                }
            }
        }
    }

    void cancel() {
        // The flag is set before the query is cancelled, so a completion already queued is still
        // suppressed.
        cancelRequested = true;
        UriLookupAsyncQueryHandler currentQueryHandler = queryHandler;
        if (currentQueryHandler != null) {
            currentQueryHandler.cancelOperation(URI_LOOKUP_TOKEN);
        }
    }

    private void notifyRingtoneRetrieverListener(RingtoneRetrieverListener listener, Ringtone ringtone) {
        // Rechecks the flag at the point of delivery.
        if (!cancelRequested && listener != null) {
            listener.onRingtoneRetrieved(ringtone);
        }
    }

}
