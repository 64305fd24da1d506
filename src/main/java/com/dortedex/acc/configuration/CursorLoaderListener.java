/*
 * Creates CursorLoader queries on the app's content provider for each loader id, reading its
 * filter values from the Bundle passed to the LoaderManager. When a load finishes or is reset, the
 * cursor (or null) is passed to every registered CursorListener together with the loader's id.
 * Listeners such as CameraListAdapter use that id to decide which cursor they are receiving. The
 * id constants, argument keys and the CursorListener interface all live here so that callers and
 * listeners share them.
 */
package com.dortedex.acc.configuration;

import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dortedex.acc.database.Contract;
import com.dortedex.acc.enums.ConnectionStatus;

import java.util.Collections;
import java.util.List;

public class CursorLoaderListener implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader ids; each one chooses a branch in onCreateLoader and is handed back to listeners in
     * updateCursor.
     */
    public static final int ALL_CAMERAS_FOR_SITE_LOADER = 0;
    public static final int SINGLE_CAMERA_LOADER = 1;
    public static final int SITE_LOADER = 2;
    public static final int ALL_SITES_LOADER = 3;
    public static final int STREAMING_PROFILE_LOADER = 4;
    public static final int CAMERA_PARAMETER_LOADER = 5;
    public static final int ALL_CAMERAS_PARAMETER_LOADER = 6;
    public static final int ALL_CAMERAS_FROM_SITE_ON_TV_LOADER = 7;

    /**
     * Bundle keys that onCreateLoader reads for the loaders that need filter values.
     */
    public static final String MY_AXIS_CAMERA_BASE_COLUMN_ID_ARGUMENT = "my_axis_camera_base_column_id";
    public static final String SITE_BASE_COLUMN_ID_ARGUMENT = "site_id";
    public static final String CAMERA_SERIAL_NUMBER = "CAMERA_SERIAL_NUMBER";
    public static final String CAMERA_VIDEO_SOURCE_INDEX = "CAMERA_VIDEO_SOURCE_INDEX";
    public static final String STREAM_PROFILE_TYPE = "STREAM_PROFILE_TYPE";
    public static final String ALL_CAMERAS_FOUND_ON_TV = "ALL_CAMERAS_FOUND_ON_TV";

    private final Context context;
    private final List<CursorListener> cursorListeners;

    /**
     * Wraps one listener in a single-element list so both constructors share the same dispatch
     * loop.
     */
    public CursorLoaderListener(Context context, CursorListener cursorListener) {
        this(context, Collections.singletonList(cursorListener));
    }

    public CursorLoaderListener(Context context, List<CursorListener> cursorListeners) {
        this.context = context;
        this.cursorListeners = cursorListeners;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case ALL_CAMERAS_FOR_SITE_LOADER: {
                // All camera rows of one site, with the site id bound as a string argument.
                long siteId = args.getLong(CursorLoaderListener.SITE_BASE_COLUMN_ID_ARGUMENT);
                String[] projection = null;
                String selection = "site_id = ?";
                String[] selectionArgs = new String[]{String.valueOf(siteId)};
                return new CursorLoader(context, Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI, projection, selection, selectionArgs, null);
            }
            case SINGLE_CAMERA_LOADER: {
                long myAxisCameraBaseColumnId = args.getLong(CursorLoaderListener.MY_AXIS_CAMERA_BASE_COLUMN_ID_ARGUMENT);
                // Appending the id to the content URI selects a single camera row, so no selection
                // is needed.
                Uri myAxisCameraUri = ContentUris.withAppendedId(Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI, myAxisCameraBaseColumnId);
                String[] projection = null;
                String selection = null;
                String[] selectionArgs = null;
                return new CursorLoader(context, myAxisCameraUri, projection, selection, selectionArgs, null);
            }
            case SITE_LOADER: {
                long siteId = args.getLong(CursorLoaderListener.SITE_BASE_COLUMN_ID_ARGUMENT);
                Uri siteUri = ContentUris.withAppendedId(Contract.SITE.CONTENT_URI, siteId);
                String[] projection = null;
                String selection = null;
                String[] selectionArgs = null;
                return new CursorLoader(context, siteUri, projection, selection, selectionArgs, null);
            }
            case ALL_SITES_LOADER: {
                String[] projection = null;
                String selection = null;
                String[] selectionArgs = null;
                return new CursorLoader(context, Contract.SITE.CONTENT_URI, projection, selection, selectionArgs, null);
            }
            case STREAMING_PROFILE_LOADER: {
                // The three placeholders bind, in order, the serial number, the video source index
                // and the profile type.
                String selection = "serial_number= ? AND video_source= ? AND type= ? ";
                String serialNumber = args.getString(CursorLoaderListener.CAMERA_SERIAL_NUMBER);
                int videoSource = args.getInt(CursorLoaderListener.CAMERA_VIDEO_SOURCE_INDEX);
                String type = args.getString(CursorLoaderListener.STREAM_PROFILE_TYPE);

                String[] selectionArgs = new String[] {serialNumber, String.valueOf(videoSource), type};
                return new CursorLoader(context, Contract.STREAM_PROFILE.CONTENT_URI, null, selection, selectionArgs, null);
            }
            case CAMERA_PARAMETER_LOADER: {
                String serialNumber = args.getString(CursorLoaderListener.CAMERA_SERIAL_NUMBER);
                // Fails at creation instead of running a query with an unbound serial number.
                if (serialNumber == null) {
                    throw new IllegalArgumentException("No serialnumber specified for CAMERA_PARAMETER_LOADER");
                }
                String selection = "serial_number = ?";
                String[] selectionArgs = new String[] {serialNumber};
                return new CursorLoader(context, Contract.DEVICE_PARAM.CONTENT_URI, null, selection, selectionArgs, null);
            }
            case ALL_CAMERAS_PARAMETER_LOADER: {
                // Unfiltered: parameter rows for every device, which CameraListAdapter scans for
                // model names.
                return new CursorLoader(context, Contract.DEVICE_PARAM.CONTENT_URI, null, null, null, null);
            }
            case ALL_CAMERAS_FROM_SITE_ON_TV_LOADER: {
                // Example: site 4 with serials A and B gives "site_id = ? AND serial_number IN (?,
                // ?)" with arguments ["4", "A", "B"].
                long siteId = args.getLong(CursorLoaderListener.SITE_BASE_COLUMN_ID_ARGUMENT);
                String[] deviceArray = args.getStringArray(CursorLoaderListener.ALL_CAMERAS_FOUND_ON_TV);
                String serialNumbers = serialNumberStringFromDeviceArray(deviceArray);
                // The site id comes first, followed by one argument per serial number
                String[] selectionArgs = new String[deviceArray.length + 1];
                selectionArgs[0] = String.valueOf(siteId);
                System.arraycopy(deviceArray, 0, selectionArgs, 1, deviceArray.length);

                // The connected status value is written into the SQL as a number rather than
                // bound, so only connected cameras are returned.
                String selection = "site_id = ? " +
                        " AND serial_number IN (" + serialNumbers + ")" +
                        " AND connection_status = " + ConnectionStatus.CONNECTED.getValue();

                return new CursorLoader(context, Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI, null, selection, selectionArgs, null);
            }
            default:
                // Any id not listed above is rejected.
                throw new IllegalArgumentException("Unknown loader id.");
        }
    }

    /**
     * Builds one selection placeholder per serial number.
     */
    private String serialNumberStringFromDeviceArray(String[] deviceArray) {
        // Example: three serials give "?, ?, ?"; an empty array gives an empty string.
        String serialNumbers = "";
        if (deviceArray.length > 0) {
            serialNumbers = TextUtils.join(", ", Collections.nCopies(deviceArray.length, "?"));
        }
        return serialNumbers;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        for (CursorListener cursorListener : cursorListeners) {
            cursorListener.updateCursor(loader.getId(), data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        for (CursorListener cursorListener : cursorListeners) {
            cursorListener.updateCursor(loader.getId(), null);
        }
    }

    /**
     * Receives each cursor with the loader id it came from, or null when that loader is reset.
     */
    public interface CursorListener {
        void updateCursor(int cursorId, Cursor cursor);
    }
}
