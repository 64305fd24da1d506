/*
 * Keeps the timeline's fetched timeboxes and events in a local SQLite database, served through a
 * content provider. onCreate only builds the open helper; the database itself is opened on the
 * first query or write. Each operation maps the URI to a table through table(), then passes
 * selection, arguments and values straight to SQLite. Every insert that succeeds, and every update
 * or delete, notifies observers of the URI it was given, and query cursors are registered on that
 * URI so they hear of those changes.
 */
package com.dortedex.lib.timeline;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores the timeline's fetched timeboxes and their events. Every path names its table; deleting
 * a timebox deletes its events.
 */
public class TimelineProvider extends ContentProvider {
    private static final String DATABASE_NAME = "TimelineDatabase";
    /**
     * Raising this number makes onUpgrade drop both tables and create them afresh, so every stored
     * timebox and event is lost, not migrated.
     */
    private static final int DATABASE_VERSION = 2;

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // Nothing is opened here; getReadableDatabase or getWritableDatabase opens or creates the
        // file later, running onConfigure and then onCreate or onUpgrade.
        helper = new SQLiteOpenHelper(getContext(), DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TimelineContract.TIMEBOX.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "start_time INTEGER NOT NULL, end_time INTEGER NOT NULL, serial_number TEXT NOT NULL, "
                        + "video_source INTEGER NOT NULL, partial INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE TABLE " + TimelineContract.EVENT.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "recording_id TEXT NOT NULL, timebox_id INTEGER NOT NULL REFERENCES "
                        + TimelineContract.TIMEBOX.TABLE + "(_id) ON DELETE CASCADE, serial_number TEXT NOT NULL, "
                        + "video_source INTEGER NOT NULL, start_time INTEGER NOT NULL, end_time INTEGER NOT NULL, "
                        + "original_start_time INTEGER NOT NULL, original_end_time INTEGER NOT NULL, "
                        + "ui_event_type TEXT NOT NULL, width INTEGER, height INTEGER, frame_rate INTEGER, metadata TEXT)");
            }

            @Override
            public void onConfigure(SQLiteDatabase db) {
                // SQLite leaves foreign keys off on each new connection, so without this the ON
                // DELETE CASCADE on the event table would not remove a timebox's events.
                db.setForeignKeyConstraintsEnabled(true);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // The event table goes first because it references the timebox table.
                db.execSQL("DROP TABLE IF EXISTS " + TimelineContract.EVENT.TABLE);
                db.execSQL("DROP TABLE IF EXISTS " + TimelineContract.TIMEBOX.TABLE);
                onCreate(db);
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        // Only the first path segment counts, so ".../event" and ".../event/5" both pick the event
        // table. A URI with no path gives null and is rejected as unknown.
        String table = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
        if (!TimelineContract.TIMEBOX.TABLE.equals(table) && !TimelineContract.EVENT.TABLE.equals(table)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null,
                sortOrder);
        // Ties the cursor to the URI, so its observers hear of the notifyChange calls the write
        // methods make on that URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        // SQLite's insert returns -1 when the row cannot be written, for example when a NOT NULL
        // column is missing. The caller then gets null and no observer is notified.
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        // Appends the new row id, so an insert into ".../timebox" that yields row 42 returns
        // ".../timebox/42".
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rows = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        // Observers are notified even when no row matched.
        notifyChange(uri);
        return rows;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rows = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        notifyChange(uri);
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given for any URI.
        return null;
    }

    private void notifyChange(Uri uri) {
        Context context = getContext();
        context.getContentResolver().notifyChange(uri, null);
    }
}
