/*
 * Builds and migrates the app's SQLite database, named by DB_NAME at schema version DB_VERSION,
 * using SQL strings assembled from the column names in Contract. On a fresh file the framework
 * calls onCreate, which runs every table and index statement. On an older file it calls onUpgrade,
 * which applies cumulative steps keyed on the stored version. Sites own cameras and each camera
 * owns at most one runtime row through cascading foreign keys, while the other tables refer to
 * devices by serial number, and onOpen enables foreign keys so those cascades take effect.
 */
package com.dortedex.acc.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.dortedex.acc.database.Contract.DEVICE_PARAM;
import com.dortedex.acc.database.Contract.DEVICE_PUBLIC_KEY;
import com.dortedex.acc.database.Contract.MY_AXIS_CAMERA;
import com.dortedex.acc.database.Contract.NON_CAMERA_DEVICE;
import com.dortedex.acc.database.Contract.RUNTIME_CAMERA;
import com.dortedex.acc.database.Contract.SITE;
import com.dortedex.acc.database.Contract.STREAM_PROFILE;
import com.dortedex.acc.database.Contract.VIDEO_SOURCE_LINK;
import com.dortedex.acc.device.audio.AudioStatus;
import com.dortedex.acc.device.ptz.PtzStatus;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.enums.RecordingStatus;
import com.dortedex.acc.enums.UserRole;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod;

final class AccDatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "AccProviderDatabase";
    /**
     * Raising this makes the framework call onUpgrade on existing files with their stored version
     * as oldVersion, so each schema change needs both an onCreate edit and a matching oldVersion
     * branch.
     */
    private static final int DB_VERSION = 17;

    private static final String SQL_CREATE_SITE =
            "CREATE TABLE " + SITE.TABLE + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    SITE.SITE_ID + " TEXT," +
                    SITE.NAME + " TEXT," +
                    SITE.VERSION + " INTEGER," +
                    SITE.SYNC_STATUS + " INTEGER," +
                    SITE.CAMERA_COUNT + " INTEGER" +
                    ")";

    /**
     * Each camera row points to its site through site_id, which holds the site's integer _ID;
     * deleting or renumbering a site cascades to its cameras once foreign keys are on, and nothing
     * stops one serial number appearing in several rows.
     */
    private static final String SQL_CREATE_MY_AXIS_CAMERA_TABLE =
            "CREATE TABLE " + MY_AXIS_CAMERA.TABLE + " (" +
                    BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    MY_AXIS_CAMERA.SITE_LOCAL_DB_ID + " INTEGER NOT NULL," +
                    MY_AXIS_CAMERA.EXTERNAL_ADDRESS + " TEXT," +
                    MY_AXIS_CAMERA.EXTERNAL_PORT + " INTEGER," +
                    MY_AXIS_CAMERA.LOCAL_ADDRESS + " TEXT," +
                    MY_AXIS_CAMERA.LOCAL_PORT + " INTEGER," +
                    MY_AXIS_CAMERA.MANUAL_ADDRESS + " TEXT," +
                    MY_AXIS_CAMERA.MANUAL_PORT + " INTEGER," +
                    MY_AXIS_CAMERA.HOSTNAME + " TEXT," +
                    MY_AXIS_CAMERA.HTTPS_PORT + " INTEGER," +
                    MY_AXIS_CAMERA.NAME + " TEXT," +
                    MY_AXIS_CAMERA.SERIAL_NUMBER + " TEXT," +
                    MY_AXIS_CAMERA.VIDEO_SOURCE + " INTEGER," +
                    "FOREIGN KEY (" + MY_AXIS_CAMERA.SITE_LOCAL_DB_ID + ") " +
                    "REFERENCES " + SITE.TABLE + "(" + BaseColumns._ID + ") " +
                    "ON UPDATE CASCADE ON DELETE CASCADE " +
                    ")";

    /**
     * The UNIQUE constraint allows at most one runtime row per camera row, and the cascade removes
     * it with that camera. Status columns default to each enum's UNKNOWN value and the
     * authentication method defaults to the RTSP constant's name, the text CameraCursorTransformer
     * turns back into the enum with valueOf.
     */
    private static final String SQL_CREATE_RUNTIME_CAMERA_TABLE =
            "CREATE TABLE " + RUNTIME_CAMERA.TABLE + " (" +
                    BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +

                    RUNTIME_CAMERA.AUDIO_STATUS + " INTEGER DEFAULT '" +
                    AudioStatus.UNKNOWN.getValue() + "', " +

                    RUNTIME_CAMERA.CONNECTION_STATUS + " INTEGER DEFAULT '" +
                    ConnectionStatus.UNKNOWN.getValue() + "', " +

                    RUNTIME_CAMERA.CONTINUOUS_RECORDING_STATUS + " INTEGER DEFAULT '" +
                    RecordingStatus.UNKNOWN.getValue() + "', " +

                    RUNTIME_CAMERA.CURRENT_ADDRESS + " TEXT," +
                    RUNTIME_CAMERA.CURRENT_PORT + " INTEGER," +

                    RUNTIME_CAMERA.MOTION_RECORDING_STATUS + " INTEGER DEFAULT '" +
                    RecordingStatus.UNKNOWN.getValue() + "', " +

                    RUNTIME_CAMERA.MY_AXIS_CAMERA_DB_ID + " INTEGER NOT NULL," +

                    RUNTIME_CAMERA.PTZ_STATUS + " INTEGER DEFAULT '" +
                    PtzStatus.UNKNOWN.getValue() + "'," +

                    RUNTIME_CAMERA.STREAM_AUTHENTICATION_METHOD + " TEXT DEFAULT '" +
                    StreamAuthenticationMethod.RTSP.name() + "', " +

                    RUNTIME_CAMERA.USER_ROLE + " INTEGER DEFAULT '" +
                    UserRole.UNKNOWN.getValue() + "', " +

                    "UNIQUE (" + RUNTIME_CAMERA.MY_AXIS_CAMERA_DB_ID + ")" +
                    "FOREIGN KEY (" + RUNTIME_CAMERA.MY_AXIS_CAMERA_DB_ID + ") " +
                    "REFERENCES " + MY_AXIS_CAMERA.TABLE + "(" + BaseColumns._ID + ") " +
                    "ON UPDATE CASCADE ON DELETE CASCADE " +
                    ")";

    /**
     * CREATE INDEX needs its table to exist, so onCreate runs the index statements only after the
     * camera table.
     */
    private static final String SQL_CREATE_SITE_ID_INDEX =
            "CREATE INDEX " + MY_AXIS_CAMERA.SITE_ID_INDEX +
                    " ON " + MY_AXIS_CAMERA.TABLE + " (" + MY_AXIS_CAMERA.SITE_LOCAL_DB_ID + ")";

    /**
     * The leading column is the site reference, so lookups by site, by site and serial, or by all
     * three columns can use this index.
     */
    private static final String SQL_CREATE_SERIAL_NUMBER_VIDEO_SOURCE_INDEX =
            "CREATE INDEX " + MY_AXIS_CAMERA.SITE_ID_SERIAL_NUMBER_VIDEO_SOURCE_INDEX +
                    " ON " + MY_AXIS_CAMERA.TABLE + " (" +
                    MY_AXIS_CAMERA.SITE_LOCAL_DB_ID +
                    ", " + MY_AXIS_CAMERA.SERIAL_NUMBER +
                    ", " + MY_AXIS_CAMERA.VIDEO_SOURCE + ")";

    /**
     * The UNIQUE clause allows one profile per type for each serial number and video source, e.g.
     * a second row with the same serial, source 0 and type violates it.
     */
    private static final String SQL_CREATE_STREAM_PROFILE_TABLE =
            "CREATE TABLE " + STREAM_PROFILE.TABLE + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    STREAM_PROFILE.SERIAL_NUMBER + " TEXT, " +
                    STREAM_PROFILE.VIDEO_SOURCE + " INTEGER, " +
                    STREAM_PROFILE.TYPE + " TEXT, " +
                    STREAM_PROFILE.NAME + " TEXT, " +
                    STREAM_PROFILE.VIDEO_CODEC + " TEXT, " +
                    STREAM_PROFILE.RESOLUTION_STRING + " TEXT, " +
                    STREAM_PROFILE.FPS + " INTEGER, " +
                    STREAM_PROFILE.RESOLUTION_WIDTH + " INTEGER, " +
                    STREAM_PROFILE.RESOLUTION_HEIGHT + " INTEGER, " +
                    "UNIQUE (" + STREAM_PROFILE.SERIAL_NUMBER + ", " + STREAM_PROFILE.VIDEO_SOURCE + ", " + STREAM_PROFILE.TYPE + ")" +
                    ")";

    private static final String SQL_CREATE_SERIAL_NUMBER_VIDEO_SOURCE_TYPE_INDEX =
            "CREATE UNIQUE INDEX " + STREAM_PROFILE.SERIAL_NUMBER_VIDEO_SOURCE_TYPE_INDEX +
                    " ON " + STREAM_PROFILE.TABLE + " (" +
                    STREAM_PROFILE.SERIAL_NUMBER +
                    ", " + STREAM_PROFILE.VIDEO_SOURCE +
                    ", " + STREAM_PROFILE.TYPE + ")";

    /**
     * The UNIQUE pair gives one value per parameter name per device; inserting the same serial
     * number and name again violates the constraint.
     */
    private static final String SQL_CREATE_DEVICE_PARAM_TABLE =
            "CREATE TABLE " + DEVICE_PARAM.TABLE + " (" +
                    BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    DEVICE_PARAM.SERIAL_NUMBER + " TEXT, " +
                    DEVICE_PARAM.PARAM_NAME + " TEXT, " +
                    DEVICE_PARAM.PARAM_VALUE + " TEXT, " +
                    "UNIQUE (" +
                    DEVICE_PARAM.SERIAL_NUMBER + ", " +
                    DEVICE_PARAM.PARAM_NAME +
                    ") " +
                    ")";

    private static final String SQL_CREATE_NON_CAMERA_DEVICE_TABLE =
            "CREATE TABLE " + NON_CAMERA_DEVICE.TABLE + " (" +
                    BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    NON_CAMERA_DEVICE.SERIAL_NUMBER + " TEXT NOT NULL UNIQUE, " +
                    NON_CAMERA_DEVICE.NAME + " TEXT, " +
                    NON_CAMERA_DEVICE.TYPE + " TEXT NOT NULL, " +
                    NON_CAMERA_DEVICE.PRODUCT_ADDRESS + " TEXT, " +
                    NON_CAMERA_DEVICE.PRODUCT_HTTP_PORT + " INTEGER, " +
                    NON_CAMERA_DEVICE.PRODUCT_HTTPS_PORT + " INTEGER" +
                    ")";

    /**
     * Each camera serial, source index and device serial triple can be stored once, though one
     * video source may link to several devices; links use serial numbers, so no cascade removes
     * them.
     */
    private static final String SQL_CREATE_VIDEO_SOURCE_LINK_TABLE =
            "CREATE TABLE " + VIDEO_SOURCE_LINK.TABLE + " (" +
                    BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +

                    VIDEO_SOURCE_LINK.CAMERA_SERIAL_NUMBER + " TEXT NOT NULL, " +
                    VIDEO_SOURCE_LINK.VIDEO_SOURCE_INDEX + " INTEGER NOT NULL, " +
                    VIDEO_SOURCE_LINK.NON_CAMERA_DEVICE_SERIAL_NUMBER + " TEXT NOT NULL, " +

                    VIDEO_SOURCE_LINK.TYPE + " TEXT NOT NULL, " +
                    VIDEO_SOURCE_LINK.INFO + " TEXT, " +

                    "UNIQUE (" +
                    VIDEO_SOURCE_LINK.CAMERA_SERIAL_NUMBER + ", " +
                    VIDEO_SOURCE_LINK.VIDEO_SOURCE_INDEX + ", " +
                    VIDEO_SOURCE_LINK.NON_CAMERA_DEVICE_SERIAL_NUMBER + ")" +
                    ")";

    /**
     * One device may hold several keys, but the same serial number and key text cannot be stored
     * twice.
     */
    private static final String SQL_CREATE_DEVICE_PUBLIC_KEY_TABLE =
            "CREATE TABLE " + DEVICE_PUBLIC_KEY.TABLE + " (" +
                    BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    DEVICE_PUBLIC_KEY.DEVICE_SERIAL_NUMBER + " TEXT NOT NULL, " +
                    DEVICE_PUBLIC_KEY.PUBLIC_KEY + " TEXT NOT NULL, " +
                    "UNIQUE (" +
                    DEVICE_PUBLIC_KEY.DEVICE_SERIAL_NUMBER + "," +
                    DEVICE_PUBLIC_KEY.PUBLIC_KEY +
                    ")" +
                    ")";

    AccDatabaseHelper(Context context) {
        // The null cursor factory selects the framework's default cursors; the file is opened only
        // when a readable or writable database is first requested.
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Runs only when the file has no schema yet and produces the full version-17 layout directly,
     * including the https_port column that onUpgrade adds to older files by ALTER TABLE.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_SITE);

        db.execSQL(SQL_CREATE_MY_AXIS_CAMERA_TABLE);
        db.execSQL(SQL_CREATE_RUNTIME_CAMERA_TABLE);

        db.execSQL(SQL_CREATE_SITE_ID_INDEX);
        db.execSQL(SQL_CREATE_SERIAL_NUMBER_VIDEO_SOURCE_INDEX);

        db.execSQL(SQL_CREATE_STREAM_PROFILE_TABLE);
        db.execSQL(SQL_CREATE_SERIAL_NUMBER_VIDEO_SOURCE_TYPE_INDEX);

        db.execSQL(SQL_CREATE_DEVICE_PARAM_TABLE);

        db.execSQL(SQL_CREATE_NON_CAMERA_DEVICE_TABLE);
        db.execSQL(SQL_CREATE_VIDEO_SOURCE_LINK_TABLE);

        db.execSQL(SQL_CREATE_DEVICE_PUBLIC_KEY_TABLE);
    }

    /**
     * Steps are cumulative: every branch whose threshold exceeds oldVersion runs, in ascending
     * order. For oldVersion 14 the <15 step rebuilds runtime_camera, the <16 step creates the
     * non-camera and link tables, and the <17 step adds the public key table and https_port;
     * oldVersion 12 also creates device_param first.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AxisLog.i("Upgrading database from version " + oldVersion + " to " + newVersion);

        // The early return is required because onCreate already builds the current schema; letting
        // the later steps run would re-issue CREATE TABLE without IF NOT EXISTS and add an
        // existing column, and both statements fail. The reset discards every row in the dropped
        // tables.
        if (oldVersion < 11) { // Version 11
            // Upgrade to version 11 is a complete reset
            db.execSQL("DROP TABLE IF EXISTS " + SITE.TABLE);

            db.execSQL("DROP TABLE IF EXISTS " + MY_AXIS_CAMERA.TABLE);
            db.execSQL("DROP INDEX IF EXISTS " + MY_AXIS_CAMERA.SITE_ID_INDEX);
            db.execSQL("DROP INDEX IF EXISTS " + MY_AXIS_CAMERA.SITE_ID_SERIAL_NUMBER_VIDEO_SOURCE_INDEX);

            db.execSQL("DROP TABLE IF EXISTS " + RUNTIME_CAMERA.TABLE);

            db.execSQL("DROP TABLE IF EXISTS " + DEVICE_PARAM.TABLE);

            db.execSQL("DROP TABLE IF EXISTS " + STREAM_PROFILE.TABLE);
            db.execSQL("DROP INDEX IF EXISTS " + STREAM_PROFILE.SERIAL_NUMBER_VIDEO_SOURCE_TYPE_INDEX);

            onCreate(db);

            return;
        }

        if (oldVersion < 13) {
            // These CREATE statements have no IF NOT EXISTS, so each may only run for versions
            // that lack the table.
            db.execSQL(SQL_CREATE_DEVICE_PARAM_TABLE);
        }

        if (oldVersion < 15) {
            // Dropping instead of altering loses every runtime row, so cameras have no runtime row
            // until one is written again, and the table picks up the current columns and defaults.
            db.execSQL("DROP TABLE IF EXISTS " + RUNTIME_CAMERA.TABLE);

            db.execSQL(SQL_CREATE_RUNTIME_CAMERA_TABLE);
        }

        if (oldVersion < 16) {
            db.execSQL(SQL_CREATE_NON_CAMERA_DEVICE_TABLE);
            db.execSQL(SQL_CREATE_VIDEO_SOURCE_LINK_TABLE);
        }

        if (oldVersion < 17) {
            db.execSQL(SQL_CREATE_DEVICE_PUBLIC_KEY_TABLE);
            // ADD COLUMN appends a nullable column, so existing camera rows read null for
            // https_port until updated.
            db.execSQL("ALTER TABLE " + MY_AXIS_CAMERA.TABLE + " ADD COLUMN " + MY_AXIS_CAMERA.HTTPS_PORT + " INTEGER");
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

}
