/*
 * Routes content URIs under the "com.dortedex.acc" authority to SQLite tables and returns cursors,
 * new row URIs or row counts. Each operation first turns the URI into a MatchUri constant through
 * the shared static UriMatcher. It then picks a table and, for URIs ending in a numeric id, a "_id
 * = ?" filter. Reads use an SQLiteQueryBuilder, which also serves a read-only LEFT JOIN of the two
 * camera tables. Writes go straight to the database and then send change notifications for the URI
 * used. Writes to either camera table also notify the joined URI. The database helper is created
 * in onCreate, so every other operation depends on it having run first.
 */
package com.dortedex.acc.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves the app's tables under the "com.dortedex.acc" authority. Every public operation is
 * synchronized on the provider instance, so queries and writes from different threads run one at a
 * time.
 */
public class Provider extends ContentProvider {
    /**
     * Created once in onCreate and shared by all operations; each call asks it for a readable or
     * writable database instead of keeping a database reference.
     */
    private AccDatabaseHelper dbHelper;

    /**
     * Appended to a column name to build the default sort order, for example "_id" becomes "_id
     * ASC", when the caller passes no sort order.
     */
    private static final String SORT_ORDER_ASCENDING = " ASC";

    /**
     * Registered URIs map to MatchUri ordinals, and each operation converts the match result back
     * with MatchUri.values()[code], so the enum order is the code table.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(0);

    /**
     * LEFT JOIN keeps every my_axis_camera row even when no runtime_camera row points at it;
     * runtime columns then come back null. The join condition uses Contract's column names for
     * both sides.
     */
    private static final String JOIN_TABLES_MY_AXIS_CAMERA_AND_RUNTIME_CAMERA =
            "my_axis_camera" + " LEFT JOIN " +
                    "runtime_camera" + " ON (" +
                    Contract.MY_AXIS_CAMERA.getColumnName("_id") + " = " +
                    Contract.RUNTIME_CAMERA.getColumnName("my_axis_camera_id") + ")";

    /**
     * Each table has a collection constant and an "_ID" constant for "table/#" URIs. The ordinal
     * is the match code, so a new constant must be registered in the static block and handled in
     * every switch that should accept it.
     */
    private enum MatchUri {
        SITE,
        SITE_ID,
        DEVICE_PARAM,
        DEVICE_PARAM_ID,
        MY_AXIS_CAMERA,
        MY_AXIS_CAMERA_ID,
        MY_AXIS_AND_RUNTIME_CAMERA,
        MY_AXIS_AND_RUNTIME_CAMERA_ID,
        RUNTIME_CAMERA,
        RUNTIME_CAMERA_ID,
        STREAM_PROFILE,
        STREAM_PROFILE_ID,
        NON_CAMERA_DEVICE,
        NON_CAMERA_DEVICE_ID,
        VIDEO_SOURCE_LINK,
        VIDEO_SOURCE_LINK_ID,
        DEVICE_PUBLIC_KEY,
        DEVICE_PUBLIC_KEY_ID,
    }

    static {
        // "/#" matches only a numeric last segment, so "site/7" maps to SITE_ID while "site/abc"
        // does not map to it.
        uriMatcher.addURI("com.dortedex.acc", "site", MatchUri.SITE.ordinal());
        uriMatcher.addURI("com.dortedex.acc", "site" + "/#", MatchUri.SITE_ID.ordinal());
        uriMatcher.addURI("com.dortedex.acc", "device_param", MatchUri.DEVICE_PARAM.ordinal());
        uriMatcher.addURI("com.dortedex.acc", "device_param" + "/#", MatchUri.DEVICE_PARAM_ID.ordinal());
        uriMatcher.addURI("com.dortedex.acc", "my_axis_camera", MatchUri.MY_AXIS_CAMERA.ordinal());
        uriMatcher.addURI("com.dortedex.acc", "my_axis_camera" + "/#", MatchUri.MY_AXIS_CAMERA_ID.ordinal());
        uriMatcher.addURI("com.dortedex.acc", "my_axis_and_runtime_camera", MatchUri.MY_AXIS_AND_RUNTIME_CAMERA.ordinal());
        uriMatcher.addURI("com.dortedex.acc", "my_axis_and_runtime_camera" + "/#", MatchUri.MY_AXIS_AND_RUNTIME_CAMERA_ID.ordinal());
        uriMatcher.addURI("com.dortedex.acc", "runtime_camera", MatchUri.RUNTIME_CAMERA.ordinal());
        uriMatcher.addURI("com.dortedex.acc", "runtime_camera" + "/#", MatchUri.RUNTIME_CAMERA_ID.ordinal());
        uriMatcher.addURI("com.dortedex.acc", "stream_profile", MatchUri.STREAM_PROFILE.ordinal());
        uriMatcher.addURI("com.dortedex.acc", "stream_profile" + "/#", MatchUri.STREAM_PROFILE_ID.ordinal());
        uriMatcher.addURI("com.dortedex.acc", "non_camera_device", MatchUri.NON_CAMERA_DEVICE.ordinal());
        uriMatcher.addURI("com.dortedex.acc", "non_camera_device" + "/#", MatchUri.NON_CAMERA_DEVICE_ID.ordinal());
        uriMatcher.addURI("com.dortedex.acc", "video_source_link", MatchUri.VIDEO_SOURCE_LINK.ordinal());
        uriMatcher.addURI("com.dortedex.acc", "video_source_link" + "/#", MatchUri.VIDEO_SOURCE_LINK_ID.ordinal());
        uriMatcher.addURI("com.dortedex.acc", "device_public_key", MatchUri.DEVICE_PUBLIC_KEY.ordinal());
        uriMatcher.addURI("com.dortedex.acc", "device_public_key" + "/#", MatchUri.DEVICE_PUBLIC_KEY_ID.ordinal());
    }

    @Override
    public synchronized boolean onCreate() {
        // Only builds the helper; opening the database is deferred to the first
        // getReadableDatabase or getWritableDatabase call.
        dbHelper = new AccDatabaseHelper(getContext());
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri,
                                     String[] projection,
                                     String selection,
                                     String[] selectionArgs,
                                     String sortOrder) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        // Collection URIs keep the caller's selection and default the sort to ascending _id. Id
        // URIs replace the caller's selection and arguments with the id from the path but keep the
        // caller's sortOrder.
        switch(MatchUri.values()[uriMatcher.match(uri)]) {
            case SITE: {
                queryBuilder.setTables("site");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id" + SORT_ORDER_ASCENDING;
                }
                break;
            }
            case SITE_ID: {
                queryBuilder.setTables("site");
                selection = "_id" + " = ?";
                selectionArgs = new String[] { uri.getLastPathSegment() };
                break;
            }
            case DEVICE_PARAM: {
                queryBuilder.setTables("device_param");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id" + SORT_ORDER_ASCENDING;
                }
                break;
            }
            case DEVICE_PARAM_ID: {
                queryBuilder.setTables("device_param");
                selection = "_id" + " = ?";
                selectionArgs = new String[] { uri.getLastPathSegment() };
                break;
            }
            case MY_AXIS_CAMERA: {
                queryBuilder.setTables("my_axis_camera");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id" + SORT_ORDER_ASCENDING;
                }
                break;
            }
            case MY_AXIS_CAMERA_ID: {
                queryBuilder.setTables("my_axis_camera");
                selection = "_id" + " = ?";
                selectionArgs = new String[] { uri.getLastPathSegment() };
                break;
            }
            case MY_AXIS_AND_RUNTIME_CAMERA: {
                queryBuilder.setTables(JOIN_TABLES_MY_AXIS_CAMERA_AND_RUNTIME_CAMERA);
                // The projection map lets callers name joined columns without knowing how they are
                // qualified in the join.
                queryBuilder.setProjectionMap(Contract.MY_AXIS_AND_RUNTIME_CAMERA.getProjectionMap());
                if (TextUtils.isEmpty(sortOrder)) {
                    // Uses Contract's column name for my_axis_camera's _id, the same name used on
                    // that side of the join condition.
                    sortOrder = Contract.MY_AXIS_CAMERA.getColumnName("_id") + SORT_ORDER_ASCENDING;
                }
                break;
            }
            case MY_AXIS_AND_RUNTIME_CAMERA_ID: {
                queryBuilder.setTables(JOIN_TABLES_MY_AXIS_CAMERA_AND_RUNTIME_CAMERA);
                queryBuilder.setProjectionMap(Contract.MY_AXIS_AND_RUNTIME_CAMERA.getProjectionMap());
                // Filters on the my_axis_camera id, so one URI id selects a camera together with
                // its runtime row, if any.
                selection = Contract.MY_AXIS_CAMERA.getColumnName("_id") + " = ? ";
                selectionArgs = new String[] { uri.getLastPathSegment() };
                break;
            }
            case RUNTIME_CAMERA: {
                queryBuilder.setTables("runtime_camera");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id" + SORT_ORDER_ASCENDING;
                }
                break;
            }
            case RUNTIME_CAMERA_ID: {
                queryBuilder.setTables("runtime_camera");
                selection = "_id" + " = ?";
                selectionArgs = new String[] { uri.getLastPathSegment() };
                break;
            }
            case STREAM_PROFILE: {
                queryBuilder.setTables("stream_profile");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id" + SORT_ORDER_ASCENDING;
                }
                break;
            }
            case STREAM_PROFILE_ID: {
                queryBuilder.setTables("stream_profile");
                selection = "_id" + " = ?";
                selectionArgs = new String[] { uri.getLastPathSegment() };
                break;
            }
            case NON_CAMERA_DEVICE: {
                queryBuilder.setTables("non_camera_device");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id" + SORT_ORDER_ASCENDING;
                }
                break;
            }
            case NON_CAMERA_DEVICE_ID: {
                queryBuilder.setTables("non_camera_device");
                selection = "_id" + " = ?";
                selectionArgs = new String[] { uri.getLastPathSegment() };
                break;
            }
            case VIDEO_SOURCE_LINK: {
                queryBuilder.setTables("video_source_link");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id" + SORT_ORDER_ASCENDING;
                }
                break;
            }
            case VIDEO_SOURCE_LINK_ID: {
                queryBuilder.setTables("video_source_link");
                selection = "_id" + " = ?";
                selectionArgs = new String[] { uri.getLastPathSegment() };
                break;
            }
            case DEVICE_PUBLIC_KEY: {
                queryBuilder.setTables("device_public_key");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id" + SORT_ORDER_ASCENDING;
                }
                break;
            }
            case DEVICE_PUBLIC_KEY_ID: {
                queryBuilder.setTables("device_public_key");
                selection = "_id" + " = ?";
                selectionArgs = new String[] { uri.getLastPathSegment() };
                break;
            }
            default:
                throw new IllegalStateException("Could not match URI.");
        }

        // No GROUP BY or HAVING is applied; only the table, optional projection map, selection and
        // sort chosen above shape the query.
        Cursor c = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Registers the requested URI on the cursor so that notifyChange calls made by the write
        // methods below can reach observers of this cursor.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String tableName;
        // Collects every URI whose observers must hear about this write; the request URI always
        // comes first.
        List<Uri> uris = new ArrayList<>();
        uris.add(uri);

        // Only collection URIs are insertable. Id URIs and both join URIs reach the default branch
        // and throw IllegalStateException.
        switch(MatchUri.values()[uriMatcher.match(uri)]) {
            case SITE: {
                tableName = "site";
                break;
            }
            case DEVICE_PARAM: {
                tableName = "device_param";
                break;
            }
            case MY_AXIS_CAMERA: {
                tableName = "my_axis_camera";
                // The join URI is notified as well, because rows of this table show up in the
                // joined read.
                uris.add(Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI);
                break;
            }
            case RUNTIME_CAMERA: {
                tableName = "runtime_camera";
                uris.add(Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI);
                break;
            }
            case STREAM_PROFILE: {
                tableName = "stream_profile";
                break;
            }
            case NON_CAMERA_DEVICE: {
                tableName = "non_camera_device";
                break;
            }
            case VIDEO_SOURCE_LINK: {
                tableName = "video_source_link";
                break;
            }
            case DEVICE_PUBLIC_KEY: {
                tableName = "device_public_key";
                break;
            }
            default:
                throw new IllegalStateException("Could not match URI.");
        }

        // SQLiteDatabase.insert returns -1 on failure instead of throwing, which the next check
        // relies on.
        long _id = db.insert(tableName, null, values);

        // A failed insert returns null and sends no notification.
        if (_id == -1) {
            return null;
        } else {
            Uri returnUri = Uri.withAppendedPath(uri, Long.toString(_id));
            notifyChangeToUris(uris);
            return returnUri;
        }
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Set by every case that reaches the update call; the default case throws before the value
        // is used.
        String tableName = null;
        List<Uri> uris = new ArrayList<>();
        uris.add(uri);

        // Mirrors the query mapping for table and id filter, but the join URIs are not writable
        // and fall to the default branch.
        switch(MatchUri.values()[uriMatcher.match(uri)]) {
            case SITE:
                tableName = "site";
                break;
            case SITE_ID:
                tableName = "site";
                selection = "_id" + " = ?";
                selectionArgs = new String[] { uri.getLastPathSegment() };
                break;
            case DEVICE_PARAM:
                tableName = "device_param";
                break;
            case DEVICE_PARAM_ID:
                tableName = "device_param";
                selection = "_id" + " = ?";
                selectionArgs = new String[] { uri.getLastPathSegment() };
                break;
            case MY_AXIS_CAMERA:
                tableName = "my_axis_camera";
                // Changes to either camera table also notify the joined URI, because its rows
                // combine both tables.
                uris.add(Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI);
                break;
            case MY_AXIS_CAMERA_ID:
                tableName = "my_axis_camera";
                selection = "_id" + " = ?";
                selectionArgs = new String[] { uri.getLastPathSegment() };
                uris.add(Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI);
                break;
            case RUNTIME_CAMERA:
                tableName = "runtime_camera";
                uris.add(Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI);
                break;
            case RUNTIME_CAMERA_ID:
                tableName = "runtime_camera";
                selection = "_id" + " = ?";
                selectionArgs = new String[] { uri.getLastPathSegment() };
                uris.add(Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI);
                break;
            case STREAM_PROFILE:
                tableName = "stream_profile";
                break;
            case STREAM_PROFILE_ID:
                tableName = "stream_profile";
                selection = "_id" + " = ?";
                selectionArgs = new String[] { uri.getLastPathSegment() };
                break;
            case NON_CAMERA_DEVICE: {
                tableName = "non_camera_device";
                break;
            }
            case NON_CAMERA_DEVICE_ID: {
                tableName = "non_camera_device";
                selection = "_id" + " = ?";
                selectionArgs = new String[] { uri.getLastPathSegment() };
                break;
            }
            case VIDEO_SOURCE_LINK: {
                tableName = "video_source_link";
                break;
            }
            case VIDEO_SOURCE_LINK_ID: {
                tableName = "video_source_link";
                selection = "_id" + " = ?";
                selectionArgs = new String[] { uri.getLastPathSegment() };
                break;
            }
            case DEVICE_PUBLIC_KEY: {
                tableName = "device_public_key";
                break;
            }
            case DEVICE_PUBLIC_KEY_ID: {
                tableName = "device_public_key";
                selection = "_id" + " = ?";
                selectionArgs = new String[] { uri.getLastPathSegment() };
                break;
            }
            default:
                throw new IllegalStateException("Could not match URI.");
        }

        // On a collection URI the caller's selection is passed through unchanged, so a null
        // selection updates every row of the table.
        int numberOfRowsAffected = db.update(tableName, values, selection, selectionArgs);
        // Notifies even when zero rows changed, so observers may re-query with nothing new to
        // read.
        notifyChangeToUris(uris);
        return numberOfRowsAffected;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String tableName = null;
        List<Uri> uris = new ArrayList<>();
        uris.add(uri);

        // Same URI-to-table mapping and id filtering as update, including rejection of the join
        // URIs.
        switch(MatchUri.values()[uriMatcher.match(uri)]) {
            case SITE: {
                tableName = "site";
                break;
            }
            case SITE_ID: {
                tableName = "site";
                selection = "_id" + " = ?";
                selectionArgs = new String[] { uri.getLastPathSegment() };
                break;
            }
            case DEVICE_PARAM: {
                tableName = "device_param";
                break;
            }
            case DEVICE_PARAM_ID: {
                tableName = "device_param";
                selection = "_id" + " = ?";
                selectionArgs = new String[] { uri.getLastPathSegment() };
                break;
            }
            case MY_AXIS_CAMERA: {
                tableName = "my_axis_camera";
                uris.add(Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI);
                break;
            }
            case MY_AXIS_CAMERA_ID: {
                tableName = "my_axis_camera";
                selection = "_id" + " = ?";
                selectionArgs = new String[] { uri.getLastPathSegment() };
                uris.add(Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI);
                break;
            }
            case RUNTIME_CAMERA: {
                tableName = "runtime_camera";
                uris.add(Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI);
                break;
            }
            case RUNTIME_CAMERA_ID: {
                tableName = "runtime_camera";
                selection = "_id" + " = ?";
                selectionArgs = new String[] { uri.getLastPathSegment() };
                uris.add(Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI);
                break;
            }
            case STREAM_PROFILE: {
                tableName = "stream_profile";
                break;
            }
            case STREAM_PROFILE_ID: {
                tableName = "stream_profile";
                selection = "_id" + " = ?";
                selectionArgs = new String[] { uri.getLastPathSegment() };
                break;
            }
            case NON_CAMERA_DEVICE: {
                tableName = "non_camera_device";
                break;
            }
            case NON_CAMERA_DEVICE_ID: {
                tableName = "non_camera_device";
                selection = "_id" + " = ?";
                selectionArgs = new String[] { uri.getLastPathSegment() };
                break;
            }
            case VIDEO_SOURCE_LINK: {
                tableName = "video_source_link";
                break;
            }
            case VIDEO_SOURCE_LINK_ID: {
                tableName = "video_source_link";
                selection = "_id" + " = ?";
                selectionArgs = new String[] { uri.getLastPathSegment() };
                break;
            }
            case DEVICE_PUBLIC_KEY: {
                tableName = "device_public_key";
                break;
            }
            case DEVICE_PUBLIC_KEY_ID: {
                tableName = "device_public_key";
                selection = "_id" + " = ?";
                selectionArgs = new String[] { uri.getLastPathSegment() };
                break;
            }
            default:
                throw new IllegalStateException("Could not match URI.");
        }

        // With a collection URI and null selection, every row of the table is deleted and the
        // count of deleted rows is returned.
        int numberOfRowsDeleted = db.delete(tableName, selection, selectionArgs);
        // As with update, notifications go out whether or not any row was removed.
        notifyChangeToUris(uris);
        return numberOfRowsDeleted;
    }

    /**
     * Sends one notifyChange per collected URI with no originating observer, so every registered
     * observer, including cursors from query, is told.
     */
    private void notifyChangeToUris(List<Uri> uris) {
        Context context = getContext();
        // When the provider has no context, no notification is sent; the write itself has already
        // been applied.
        if (context != null) {
            for (Uri uri : uris) {
                context.getContentResolver().notifyChange(uri, null);
            }
        }
    }
}
