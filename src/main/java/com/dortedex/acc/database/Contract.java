/*
 * Names the content authority, URIs, tables, columns and indexes that the database helper and
 * cursor reader share. Each nested class describes one table, and its CONTENT_URI appends the same
 * string as its TABLE to the authority URI. Camera data is split between a static table and a
 * runtime table, and MY_AXIS_AND_RUNTIME_CAMERA supplies the projection that reads both at once
 * using table-qualified names.
 */
package com.dortedex.acc.database;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;

public class Contract {

    public static final String AUTHORITY = "com.dortedex.acc";
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * The helper adds _ID from BaseColumns as the integer key that camera rows refer to; SITE_ID
     * is a separate text column.
     */
    public static final class SITE {

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "site");
        public static final String TABLE = "site";

        public static final String SITE_ID = "site_id";
        public static final String NAME = "name";
        public static final String VERSION = "version";
        public static final String SYNC_STATUS = "sync_status";
        public static final String CAMERA_COUNT = "camera_count";

    }

    public static final class MY_AXIS_CAMERA {

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "my_axis_camera");
        public static final String TABLE = "my_axis_camera";

        /**
         * Despite the text site_id, this column holds the integer _ID of the owning site row, the
         * foreign key target, not SITE.SITE_ID; the two share a name but sit in different tables.
         */
        public static final String SITE_LOCAL_DB_ID = "site_id";

        /**
         * These are index names, not columns; the helper uses them to create the indexes and to
         * drop them in the version-11 reset.
         */
        public static final String SITE_ID_INDEX = "site_id_index";
        public static final String SITE_ID_SERIAL_NUMBER_VIDEO_SOURCE_INDEX = "site_id_serial_number_video_source_index";

        public static final String EXTERNAL_ADDRESS = "external_address";
        public static final String EXTERNAL_PORT = "external_port";

        public static final String LOCAL_ADDRESS = "local_address";
        public static final String LOCAL_PORT = "local_port";

        public static final String MANUAL_ADDRESS = "manual_address";
        public static final String MANUAL_PORT = "manual_port";

        public static final String HOSTNAME = "hostname";

        /**
         * New databases get this from onCreate, and older ones get it from ALTER TABLE at the
         * version-17 upgrade step.
         */
        public static final String HTTPS_PORT = "https_port";

        public static final String NAME = "name";

        /**
         * Serial number plus video source identify one camera stream; CameraCursorTransformer
         * builds its identifier from these two.
         */
        public static final String SERIAL_NUMBER = "serial_number";
        public static final String VIDEO_SOURCE = "video_source";

        /**
         * Will return the column name together with the MY_AXIS_CAMERA TABLE
         * Eg. my_axis_camera.columnName
         *
         * @param columnName to be resolved.
         * @return the new column name.
         */
        static String getColumnName(String columnName) {
            // Qualification matters in the join because both camera tables have an _id column,
            // which would be ambiguous unqualified.
            return TABLE + "." + columnName;
        }

    }

    /**
     * Live state for one camera, linked by MY_AXIS_CAMERA_DB_ID; status columns store enum integer
     * values and the authentication column stores an enum constant name.
     */
    public static final class RUNTIME_CAMERA {

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "runtime_camera");
        public static final String TABLE = "runtime_camera";

        public static final String AUDIO_STATUS = "audio_status";

        public static final String CONNECTION_STATUS = "connection_status";

        public static final String CONTINUOUS_RECORDING_STATUS = "continuous_recording_status";

        public static final String CURRENT_ADDRESS = "current_address";
        public static final String CURRENT_PORT = "current_port";

        public static final String MOTION_RECORDING_STATUS = "motion_recording_status";

        /**
         * Holds my_axis_camera._id; the helper makes it unique and cascades deletes from the
         * camera row.
         */
        public static final String MY_AXIS_CAMERA_DB_ID = "my_axis_camera_id";

        public static final String PTZ_STATUS = "ptz_status";

        public static final String USER_ROLE = "user_role";
        public static final String STREAM_AUTHENTICATION_METHOD = "stream_authentication_method";

        /**
         * Will return the column name together with the RUNTIME_CAMERA TABLE
         * Eg. runtime_camera.columnName
         *
         * @param columnName to be resolved.
         * @return the new column name.
         */
        static String getColumnName(String columnName) {
            return TABLE + "." + columnName;
        }

    }

    /**
     * The helper creates no table with this name; the constants here describe reads that combine
     * my_axis_camera and runtime_camera rows.
     */
    public static final class MY_AXIS_AND_RUNTIME_CAMERA {

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "my_axis_and_runtime_camera");
        public static final String TABLE = "my_axis_and_runtime_camera";

        /**
         * Required because of a naming collision between the columns of the two tables while performing the join
         * operation.
         */
        public static final String RUNTIME_CAMERA_COLUMN_BASE_ID = "runtime_camera_column_base_id";

        /**
         * Builds a new map on each call, keyed by table-qualified column name with the SQL text
         * that key stands for as value. Every entry maps to itself except the runtime _id: key
         * runtime_camera._id gives runtime_camera._id AS runtime_camera_column_base_id, so the
         * result's _id column is the camera table's id. Only qualified names are keys; a bare name
         * such as serial_number has no entry.
         */
        public static HashMap<String, String> getProjectionMap() {
            HashMap<String, String> projectionMap = new HashMap<String, String>();

            projectionMap.put(MY_AXIS_CAMERA.getColumnName(BaseColumns._ID), MY_AXIS_CAMERA.getColumnName(BaseColumns._ID));

            projectionMap.put(MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.EXTERNAL_ADDRESS), MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.EXTERNAL_ADDRESS));
            projectionMap.put(MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.EXTERNAL_PORT), MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.EXTERNAL_PORT));

            projectionMap.put(MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.HOSTNAME), MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.HOSTNAME));

            projectionMap.put(MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.LOCAL_ADDRESS), MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.LOCAL_ADDRESS));
            projectionMap.put(MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.LOCAL_PORT), MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.LOCAL_PORT));

            projectionMap.put(MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.MANUAL_ADDRESS), MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.MANUAL_ADDRESS));
            projectionMap.put(MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.MANUAL_PORT), MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.MANUAL_PORT));

            projectionMap.put(MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.HTTPS_PORT), MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.HTTPS_PORT));

            projectionMap.put(MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.NAME), MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.NAME));

            projectionMap.put(MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.SERIAL_NUMBER), MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.SERIAL_NUMBER));

            projectionMap.put(MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.SITE_LOCAL_DB_ID), MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.SITE_LOCAL_DB_ID));

            projectionMap.put(MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.VIDEO_SOURCE), MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.VIDEO_SOURCE));


            projectionMap.put(RUNTIME_CAMERA.getColumnName(BaseColumns._ID),
                    RUNTIME_CAMERA.getColumnName(BaseColumns._ID) + " AS " + RUNTIME_CAMERA_COLUMN_BASE_ID);

            projectionMap.put(RUNTIME_CAMERA.getColumnName(RUNTIME_CAMERA.AUDIO_STATUS), RUNTIME_CAMERA.getColumnName(RUNTIME_CAMERA.AUDIO_STATUS));

            projectionMap.put(RUNTIME_CAMERA.getColumnName(RUNTIME_CAMERA.CONNECTION_STATUS), RUNTIME_CAMERA.getColumnName(RUNTIME_CAMERA.CONNECTION_STATUS));

            projectionMap.put(RUNTIME_CAMERA.getColumnName(RUNTIME_CAMERA.CONTINUOUS_RECORDING_STATUS), RUNTIME_CAMERA.getColumnName(RUNTIME_CAMERA.CONTINUOUS_RECORDING_STATUS));

            projectionMap.put(RUNTIME_CAMERA.getColumnName(RUNTIME_CAMERA.CURRENT_ADDRESS), RUNTIME_CAMERA.getColumnName(RUNTIME_CAMERA.CURRENT_ADDRESS));
            projectionMap.put(RUNTIME_CAMERA.getColumnName(RUNTIME_CAMERA.CURRENT_PORT), RUNTIME_CAMERA.getColumnName(RUNTIME_CAMERA.CURRENT_PORT));

            projectionMap.put(RUNTIME_CAMERA.getColumnName(RUNTIME_CAMERA.MOTION_RECORDING_STATUS), RUNTIME_CAMERA.getColumnName(RUNTIME_CAMERA.MOTION_RECORDING_STATUS));

            projectionMap.put(RUNTIME_CAMERA.getColumnName(RUNTIME_CAMERA.MY_AXIS_CAMERA_DB_ID), RUNTIME_CAMERA.getColumnName(RUNTIME_CAMERA.MY_AXIS_CAMERA_DB_ID));

            projectionMap.put(RUNTIME_CAMERA.getColumnName(RUNTIME_CAMERA.PTZ_STATUS), RUNTIME_CAMERA.getColumnName(RUNTIME_CAMERA.PTZ_STATUS));

            projectionMap.put(RUNTIME_CAMERA.getColumnName(RUNTIME_CAMERA.STREAM_AUTHENTICATION_METHOD),
                           RUNTIME_CAMERA.getColumnName(RUNTIME_CAMERA.STREAM_AUTHENTICATION_METHOD));

            projectionMap.put(RUNTIME_CAMERA.getColumnName(RUNTIME_CAMERA.USER_ROLE),
                           RUNTIME_CAMERA.getColumnName(RUNTIME_CAMERA.USER_ROLE));

            return projectionMap;
        }

    }

    /**
     * Key-value parameters per device serial number; the helper's UNIQUE pair allows one value per
     * parameter name per device.
     */
    public static final class DEVICE_PARAM {

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "device_param");
        public static final String TABLE = "device_param";

        public static final String SERIAL_NUMBER = "serial_number";
        public static final String PARAM_NAME = "param_name";
        public static final String PARAM_VALUE = "param_value";

    }

    /**
     * Profiles are keyed by serial number, video source and type rather than by a camera row id,
     * so they have no foreign key to the camera tables and survive camera deletion.
     */
    public static final class STREAM_PROFILE {

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "stream_profile");
        public static final String TABLE = "stream_profile";

        public static final String SERIAL_NUMBER = "serial_number";
        public static final String VIDEO_SOURCE = "video_source";
        public static final String TYPE = "type";
        public static final String NAME = "name";
        public static final String VIDEO_CODEC = "video_codec";
        public static final String RESOLUTION_STRING = "resolution_string";
        public static final String FPS = "fps";
        public static final String RESOLUTION_WIDTH = "resolution_width";
        public static final String RESOLUTION_HEIGHT = "resolution_height";

        /**
         * Name of the unique index the helper builds over serial number, video source and type,
         * and drops in the version-11 reset.
         */
        public static final String SERIAL_NUMBER_VIDEO_SOURCE_TYPE_INDEX = "serial_number_video_source_type_index";

    }

    /**
     * Devices other than cameras, one row per serial number; the helper requires both serial
     * number and type.
     */
    public static final class NON_CAMERA_DEVICE {

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "non_camera_device");
        public static final String TABLE = "non_camera_device";

        public static final String SERIAL_NUMBER = "serial_number";
        public static final String NAME = "name";
        public static final String TYPE = "type";

        public static final String PRODUCT_ADDRESS = "product_address";
        public static final String PRODUCT_HTTP_PORT = "product_http_port";
        public static final String PRODUCT_HTTPS_PORT = "product_https_port";

    }

    /**
     * Connects a camera video source, given by camera serial and source index, to a non-camera
     * device serial; each triple is unique and TYPE is required.
     */
    public static final class VIDEO_SOURCE_LINK {

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "video_source_link");
        public static final String TABLE = "video_source_link";

        public static final String CAMERA_SERIAL_NUMBER = "camera_serial_number";
        public static final String VIDEO_SOURCE_INDEX = "video_source_index";
        public static final String NON_CAMERA_DEVICE_SERIAL_NUMBER = "non_camera_device_serial_number";

        public static final String TYPE = "type";
        public static final String INFO = "info";

    }

    /**
     * Public keys per device serial; a device may have several, but each serial and key pair is
     * stored once.
     */
    public static final class DEVICE_PUBLIC_KEY {

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "device_public_key");
        public static final String TABLE = "device_public_key";

        public static final String DEVICE_SERIAL_NUMBER = "device_serial_number";
        public static final String PUBLIC_KEY = "public_key";

    }

}
