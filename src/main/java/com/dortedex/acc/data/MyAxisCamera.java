/*
 * Maps one row of the my_axis_camera table, a video source that belongs to a site, and offers
 * static helpers that query, save and delete those rows through the app's ContentResolver.
 * fromCursor turns rows into objects that only this class can construct. New cameras come from the
 * Builder, either field by field or from a VideoSourceDetail, and build checks them. save inserts
 * or updates depending on whether localDatabaseId still holds NOT_SAVED and records the id of each
 * insert, which deleteAllNotInList later uses to keep rows. The site link is either a stored id
 * string or a Site object read when values are built.
 */
package com.dortedex.acc.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.database.Contract;
import com.dortedex.acc.sitesync.rest.autogen.model.VideoSourceDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * A camera's video source as a site stores it in the my_axis_camera table: its addresses (local,
 * entered by hand, external) and names. A port of 0 means unset.
 */
public class MyAxisCamera implements SiteDevice {
    /**
     * Marks a camera that has not been inserted yet; save replaces it with the row id from the
     * insert URI.
     */
    private static final long NOT_SAVED = -1;

    private long localDatabaseId = NOT_SAVED;
    /**
     * Set only by fromCursor; cameras made by the Builder hold a Site instead.
     */
    private String siteLocalId;
    private Site site;
    private String externalAddress;
    private int externalPort;
    private String localAddress;
    private int localPort;
    private String manualAddress;
    private int manualPort;
    private String hostname;
    /**
     * An Integer, so a missing port (SQL NULL) stays distinct from 0; see fromCursor and
     * getHttpsPort.
     */
    private Integer httpsPort;
    private String name;
    private String serialNumber;
    private int videoSource;

    private MyAxisCamera() {
    }

    public long getLocalDatabaseId() {
        return localDatabaseId;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getSerialNumber() {
        return serialNumber;
    }

    public int getVideoSource() {
        return videoSource;
    }

    public String getManualAddress() {
        return manualAddress;
    }

    public int getManualPort() {
        return manualPort;
    }

    public String getExternalAddress() {
        return externalAddress;
    }

    public int getExternalPort() {
        return externalPort;
    }

    public String getHostname() {
        return hostname;
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public void setLocalAddress(String localAddress) {
        this.localAddress = localAddress;
    }

    public int getLocalPort() {
        return localPort;
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    /**
     * The local id of the camera's site; a camera built with a Site that was saved after the
     * build reads the id the save gave it.
     */
    private String getSiteLocalId() {
        return site != null ? site.getContentProviderId() : siteLocalId;
    }

    /**
     * Every column except _id is written, so update and insert share one set of values; null
     * strings and a null httpsPort are stored as NULL.
     */
    private ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(Contract.MY_AXIS_CAMERA.SITE_LOCAL_DB_ID, getSiteLocalId());
        values.put(Contract.MY_AXIS_CAMERA.EXTERNAL_ADDRESS, externalAddress);
        values.put(Contract.MY_AXIS_CAMERA.EXTERNAL_PORT, externalPort);
        values.put(Contract.MY_AXIS_CAMERA.LOCAL_ADDRESS, localAddress);
        values.put(Contract.MY_AXIS_CAMERA.LOCAL_PORT, localPort);
        values.put(Contract.MY_AXIS_CAMERA.MANUAL_ADDRESS, manualAddress);
        values.put(Contract.MY_AXIS_CAMERA.MANUAL_PORT, manualPort);
        values.put(Contract.MY_AXIS_CAMERA.HOSTNAME, hostname);
        values.put(Contract.MY_AXIS_CAMERA.HTTPS_PORT, httpsPort);
        values.put(Contract.MY_AXIS_CAMERA.NAME, name);
        values.put(Contract.MY_AXIS_CAMERA.SERIAL_NUMBER, serialNumber);
        values.put(Contract.MY_AXIS_CAMERA.VIDEO_SOURCE, videoSource);
        return values;
    }

    private static MyAxisCamera fromCursor(Cursor cursor) {
        MyAxisCamera camera = new MyAxisCamera();
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks a column, so
        // the cursor must carry the full set of table columns.
        camera.localDatabaseId = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
        camera.siteLocalId = cursor.getString(cursor.getColumnIndexOrThrow(Contract.MY_AXIS_CAMERA.SITE_LOCAL_DB_ID));
        camera.externalAddress = cursor.getString(cursor.getColumnIndexOrThrow(Contract.MY_AXIS_CAMERA.EXTERNAL_ADDRESS));
        camera.externalPort = cursor.getInt(cursor.getColumnIndexOrThrow(Contract.MY_AXIS_CAMERA.EXTERNAL_PORT));
        camera.localAddress = cursor.getString(cursor.getColumnIndexOrThrow(Contract.MY_AXIS_CAMERA.LOCAL_ADDRESS));
        camera.localPort = cursor.getInt(cursor.getColumnIndexOrThrow(Contract.MY_AXIS_CAMERA.LOCAL_PORT));
        camera.manualAddress = cursor.getString(cursor.getColumnIndexOrThrow(Contract.MY_AXIS_CAMERA.MANUAL_ADDRESS));
        camera.manualPort = cursor.getInt(cursor.getColumnIndexOrThrow(Contract.MY_AXIS_CAMERA.MANUAL_PORT));
        camera.hostname = cursor.getString(cursor.getColumnIndexOrThrow(Contract.MY_AXIS_CAMERA.HOSTNAME));
        int httpsPortColumn = cursor.getColumnIndexOrThrow(Contract.MY_AXIS_CAMERA.HTTPS_PORT);
        // Checked with isNull, because getInt alone does not tell a NULL from a stored port.
        camera.httpsPort = cursor.isNull(httpsPortColumn) ? null : cursor.getInt(httpsPortColumn);
        camera.name = cursor.getString(cursor.getColumnIndexOrThrow(Contract.MY_AXIS_CAMERA.NAME));
        camera.serialNumber = cursor.getString(cursor.getColumnIndexOrThrow(Contract.MY_AXIS_CAMERA.SERIAL_NUMBER));
        camera.videoSource = cursor.getInt(cursor.getColumnIndexOrThrow(Contract.MY_AXIS_CAMERA.VIDEO_SOURCE));
        return camera;
    }

    private static ContentResolver contentResolver() {
        return AccApplication.getContext().getContentResolver();
    }

    private static List<MyAxisCamera> query(String selection, String[] selectionArgs) {
        List<MyAxisCamera> cameras = new ArrayList<>();
        // A null projection returns every column that fromCursor reads; results come sorted by
        // ascending _id.
        Cursor cursor = contentResolver().query(Contract.MY_AXIS_CAMERA.CONTENT_URI, null, selection, selectionArgs,
                BaseColumns._ID);
        // ContentResolver.query can return null, and then an empty list is returned.
        if (cursor == null) {
            return cameras;
        }
        try {
            while (cursor.moveToNext()) {
                cameras.add(fromCursor(cursor));
            }
        } finally {
            // Closed in finally, so a throwing fromCursor does not leave the cursor open.
            cursor.close();
        }
        return cameras;
    }

    public static List<MyAxisCamera> getAll(String siteLocalId) {
        // The id is bound as a selection argument instead of being written into the SQL text.
        return query(Contract.MY_AXIS_CAMERA.SITE_LOCAL_DB_ID + " = ?", new String[]{siteLocalId});
    }

    public static List<MyAxisCamera> getAll(Site site) {
        // Reads the site's content provider id at call time.
        return getAll(site.getContentProviderId());
    }

    public static List<MyAxisCamera> getAllOnAllSites() {
        return query(null, null);
    }

    /**
     * The stored HTTPS port of the first camera with this serial number, or 0 when none is stored.
     */
    public static int getHttpsPort(String serialNumber) {
        // Rows come in _id order and the first non-null port wins; for rows whose ports are null
        // and then 8443, the result is 8443.
        for (MyAxisCamera camera : query(Contract.MY_AXIS_CAMERA.SERIAL_NUMBER + " = ?", new String[]{serialNumber})) {
            if (camera.httpsPort != null) {
                return camera.httpsPort;
            }
        }
        return 0;
    }

    /**
     * Inserts the cameras not yet stored and updates the others. Returns how many were written.
     */
    public static int save(List<MyAxisCamera> cameras) {
        ContentResolver resolver = contentResolver();
        int written = 0;
        for (MyAxisCamera camera : cameras) {
            ContentValues values = camera.toContentValues();
            if (camera.localDatabaseId != NOT_SAVED) {
                Uri uri = ContentUris.withAppendedId(Contract.MY_AXIS_CAMERA.CONTENT_URI, camera.localDatabaseId);
                // A result other than 1, such as 0 when the row no longer exists, falls through to
                // an insert that gives the camera a new id.
                if (resolver.update(uri, values, null, null) == 1) {
                    written++;
                    continue;
                }
            }
            // A null URI means the insert failed; the camera keeps its old id and is not counted.
            Uri uri = resolver.insert(Contract.MY_AXIS_CAMERA.CONTENT_URI, values);
            if (uri != null) {
                // Storing the id lets later saves update this row and lets deleteAllNotInList keep
                // it.
                camera.localDatabaseId = ContentUris.parseId(uri);
                written++;
            }
        }
        return written;
    }

    public static int deleteAll(String siteLocalId) {
        return contentResolver().delete(Contract.MY_AXIS_CAMERA.CONTENT_URI,
                Contract.MY_AXIS_CAMERA.SITE_LOCAL_DB_ID + " = ?", new String[]{siteLocalId});
    }

    /**
     * Deletes the site's cameras that are not among the given ones.
     */
    public static int deleteAllNotInList(String siteLocalId, List<MyAxisCamera> keep) {
        List<String> args = new ArrayList<>();
        args.add(siteLocalId);
        StringBuilder selection = new StringBuilder(Contract.MY_AXIS_CAMERA.SITE_LOCAL_DB_ID + " = ?");
        // With an empty list only the site clause remains, so every camera of the site is deleted.
        if (!keep.isEmpty()) {
            selection.append(" AND ").append(BaseColumns._ID).append(" NOT IN (");
            for (int i = 0; i < keep.size(); i++) {
                selection.append(i == 0 ? "?" : ", ?");
                // For kept ids 4 and 7 the selection becomes "<site column> = ? AND _id NOT IN (?,
                // ?)" with the arguments site id, "4", "7".
                args.add(String.valueOf(keep.get(i).localDatabaseId));
            }
            selection.append(')');
        }
        return contentResolver().delete(Contract.MY_AXIS_CAMERA.CONTENT_URI, selection.toString(),
                args.toArray(new String[0]));
    }

    @Override
    public String toString() {
        return "MyAxisCamera{" + serialNumber + "_" + videoSource + ", name=" + name + ", local=" + localAddress + ":"
                + localPort + ", manual=" + manualAddress + ":" + manualPort + "}";
    }

    public static class Builder {
        /**
         * The builder fills one instance directly, and build returns that same object, so setters
         * called after build change it too.
         */
        private final MyAxisCamera camera = new MyAxisCamera();

        public Builder localAddress(String localAddress) {
            camera.localAddress = localAddress;
            return this;
        }

        public Builder localPort(int localPort) {
            camera.localPort = localPort;
            return this;
        }

        public Builder manualAddress(String manualAddress) {
            camera.manualAddress = manualAddress;
            return this;
        }

        public Builder manualPort(int manualPort) {
            camera.manualPort = manualPort;
            return this;
        }

        public Builder name(String name) {
            camera.name = name;
            return this;
        }

        public Builder serialNumber(String serialNumber) {
            camera.serialNumber = serialNumber;
            return this;
        }

        public Builder videoSourceIndex(int videoSourceIndex) {
            camera.videoSource = videoSourceIndex;
            return this;
        }

        public Builder site(Site site) {
            camera.site = site;
            return this;
        }

        /**
         * Takes a video source as the cloud's site repository describes it; its address and HTTP
         * port are the ones entered for it.
         */
        public Builder fromRestSiteApiCamera(VideoSourceDetail videoSource) {
            // A null index leaves the current video source, which is 0 unless videoSourceIndex set
            // it; null ports become 0, the unset value, except httpsPort, which stays null.
            camera.serialNumber = videoSource.getCameraSerialNumber();
            camera.name = videoSource.getName();
            if (videoSource.getVideoSourceIndex() != null) {
                camera.videoSource = videoSource.getVideoSourceIndex().intValue();
            }
            camera.manualAddress = videoSource.getVideoSourceAddress();
            camera.manualPort = valueOrZero(videoSource.getHttpPort());
            camera.httpsPort = videoSource.getHttpsPort();
            camera.externalAddress = videoSource.getExternalAddress();
            camera.externalPort = valueOrZero(videoSource.getExternalPort());
            camera.hostname = videoSource.getHostName();
            camera.localAddress = videoSource.getLocalAddress();
            camera.localPort = valueOrZero(videoSource.getLocalPort());
            return this;
        }

        private static int valueOrZero(Integer value) {
            return value == null ? 0 : value;
        }

        /**
         * @throws IllegalArgumentException when the serial number is missing, the video source
         *                                  index is negative or a port is out of range.
         */
        public MyAxisCamera build() {
            // TextUtils.isEmpty rejects both a null and an empty serial number.
            if (TextUtils.isEmpty(camera.serialNumber)) {
                throw new IllegalArgumentException("Camera without serial number");
            }
            if (camera.videoSource < 0) {
                throw new IllegalArgumentException("Negative video source index " + camera.videoSource);
            }
            // 0 passes, so unset ports stay valid; httpsPort is not checked here.
            for (int port : new int[]{camera.localPort, camera.manualPort, camera.externalPort}) {
                if (port < 0 || port > 65535) {
                    throw new IllegalArgumentException("Port out of range: " + port);
                }
            }
            return camera;
        }
    }
}
