/*
 * Site models one site record that is kept both in remote sync data (SOAP or REST) and in a local
 * ContentProvider table, and it can be parcelled to pass between Android components. Once a Site
 * is saved or loaded it holds its provider row id, and save, setSyncStatusAndUpdateDb and delete
 * act on that row. The static queries build lists of Sites by filtering the sync_status column.
 * The instance methods that write to the database lock on Site.class, the same monitor the static
 * synchronized methods use, so database calls made through this class never interleave.
 */
package com.dortedex.acc.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.database.Contract;
import com.dortedex.acc.sitesync.autogen.SoapSiteInfo;
import com.dortedex.lib.log.AxisLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Natural ordering is by name, ignoring case. Equality and hashing compare every stored field.
 */
public class Site implements Comparable<Site>, Parcelable {

    /**
     * Comes from the server or the database row and is never changed after construction.
     */
    private final int version;
    /**
     * No constructor sets this except the Parcel one, so it stays 0 until setCameraCount is
     * called; save writes it to camera_count.
     */
    private int cameraCount;
    private String siteId;
    private String name;

    // LocalDatabaseId is set to a real ID when the Site exists in the
    // ContentProvider, otherwise it points to null.
    private String localDatabaseId;
    /**
     * Stored in the sync_status column as its integer value, and that column is what the static
     * queries filter on.
     */
    private SyncStatus syncStatus;

    /**
     * The integer values are what rows hold on disk, so renumbering a constant would misread
     * existing rows; fromInt must stay the exact inverse of getValue.
     */
    public enum SyncStatus {
        IN_SYNC(0),
        ADDED(1),
        MODIFIED(2),
        DELETED(3),
        SYNC_DISABLED(4);

        private final int value;
        SyncStatus(final int newValue) { value = newValue; }
        public int getValue() { return value; }
        /**
         * Any number outside 0 to 4, for example 5, throws IllegalArgumentException, which
         * cursorToSite passes on to its caller.
         */
        public static SyncStatus fromInt(final int value) {
            switch(value) {
                case 0:
                    return IN_SYNC;
                case 1:
                    return ADDED;
                case 2:
                    return MODIFIED;
                case 3:
                    return DELETED;
                case 4:
                    return SYNC_DISABLED;
                default:
                    throw new IllegalArgumentException(
                            "Value" + value + " doesn't match any sync status.");
            }
        }
    }

    /**
     * Rebuilds a Site through the private Parcel constructor, which reads fields in the order
     * writeToParcel wrote them.
     */
    public static final Parcelable.Creator<Site> CREATOR = new Creator<Site>() {

        @Override
        public Site createFromParcel(Parcel source) {
            return new Site(source);
        }

        @Override
        public Site[] newArray(int size) {
            return new Site[size];
        }
    };

    /**
     * This constructor is used when Site objects are created from SOAP data.
     */
    public Site(SoapSiteInfo siteInfo) {
        // Sites built from server data start as IN_SYNC and with no local row id, so a later save
        // looks them up by site_id.
        this(siteInfo.Id, siteInfo.Name, siteInfo.Version.intValue(), SyncStatus.IN_SYNC);
    }

    /**
     * This constructor is used when Site objects are created from REST API
     * data.
     */
    public Site(com.dortedex.acc.sitesync.rest.autogen.model.Site restInfoSite) {
        // String.valueOf turns the REST id into its decimal text, matching the string form kept in
        // the site_id column.
        this(String.valueOf(restInfoSite.getId()), restInfoSite.getName(), restInfoSite.getVersion().intValue(), SyncStatus.IN_SYNC);
    }

    /** Creates a Site that does not yet exist in the local content provider. */
    public Site(String siteId, String name, int version, SyncStatus
            syncStatus) {
        // A null row id makes save() find the row by site_id instead of by _id.
        this(null, siteId, name, version, syncStatus);
    }

    /**
     * This constructor is used when data is being loaded from the
     * ContentProvider.
     */
    public Site(String localDatabaseId, String siteId, String name, int
            version, SyncStatus syncStatus) {
        // cameraCount is not a parameter and keeps its default of 0 here.
        this.siteId = siteId;
        this.name = name;
        this.version = version;
        this.syncStatus = syncStatus;
        this.localDatabaseId = localDatabaseId;
    }

    public String getContentProviderId() {
        return localDatabaseId;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public int getCameraCount() {
        return cameraCount;
    }

    public void setCameraCount(int cameraCount) {
        this.cameraCount = cameraCount;
    }

    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    /**
     * True only for SYNC_DISABLED; those rows are also left out of getAccWsSites and
     * deleteAccWsSites.
     */
    public boolean isImported() {
        return syncStatus == SyncStatus.SYNC_DISABLED;
    }

    /**
     * Save (i.e. insert or update as needed) to ContentProvider
     * This runs synchronized on the Site.class so that deciding whether the
     * site exists and then updating/inserting it happens as one step.
     */
    public boolean save() {
        synchronized (Site.class) {
            // _id is never put here, so on insert the provider assigns it, and insert() reads it
            // back from the returned URI.
            ContentValues cv = new ContentValues();
            cv.put("site_id", siteId);
            cv.put("name", name);
            cv.put("version", version);
            cv.put("sync_status", syncStatus.getValue());
            cv.put("camera_count", cameraCount);

            ContentResolver contentResolver = AccApplication.getContext().getContentResolver();
            boolean success;
            // With a known row id the row is matched by _id. Otherwise it is matched by site_id,
            // so a server site that is already stored gets updated rather than inserted a second
            // time.
            if (localDatabaseId != null) {
                String selection = "_id = ?";
                String[] selArg = {localDatabaseId};
                success = save(selection, selArg, contentResolver, cv);
            } else {
                String selection = "site_id = ?";
                String[] selArg = {siteId};
                success = save(selection, selArg, contentResolver, cv);
            }

            return success;
        }
    }

    public void setContentProviderId(String contentProviderId) {
        this.localDatabaseId = contentProviderId;
    }

    public void setSiteName(String siteName) {
        this.name = siteName;
    }

    public void setSyncStatus(SyncStatus status) {
        syncStatus = status;
    }

    /**
     * The field is changed before the row id is checked, so when no row exists the in-memory
     * status still changes even though false is returned.
     */
    public boolean setSyncStatusAndUpdateDb(SyncStatus status) {
        synchronized (Site.class) {
            syncStatus = status;

            ContentValues cv = new ContentValues();
            cv.put("sync_status", syncStatus.getValue());

            ContentResolver contentResolver = AccApplication.getContext().getContentResolver();
            String selection = "_id = ?";
            String[] selArg = {localDatabaseId};

            // The short-circuit means a null row id never reaches update(), and the selection
            // argument array holding null goes unused.
            return localDatabaseId != null && update(selection, selArg, contentResolver, cv);
        }
    }

    public boolean delete() {
        synchronized (Site.class) {
            ContentResolver contentResolver = AccApplication.getContext().getContentResolver();
            String selection = "_id = ?";
            String[] selArg = {localDatabaseId};

            // Returns true only when exactly one row was removed; zero or several removed rows are
            // logged as an error.
            int res = contentResolver.delete(Contract.SITE.CONTENT_URI, selection, selArg);
            if (res == 1) {
                return true;
            }

            AxisLog.e("Error deleting Site in ContentProvider.");
            return false;
        }
    }

    /**
     * Returns null, and logs, when the cursor is null, empty, or holds more than one row.
     */
    public static synchronized Site get(String dbId) {
        ContentResolver c = AccApplication.getContext().getContentResolver();
        String selection = "_id = ?";
        String[] selArg = {dbId};
        Cursor cursor = c.query(Contract.SITE.CONTENT_URI, null, selection, selArg, null);

        Site site = null;
        try {
            // moveToFirst runs first so that cursorToSite reads from the first row, and the count
            // check then rejects ambiguous matches.
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() == 1) {
                site = cursorToSite(cursor);
            } else {
                AxisLog.e("Error finding Site in ContentProvider, id=" + dbId);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return site;
    }

    /**
     * Same lookup as get(String), but keyed on the server's site_id instead of the provider row
     * id.
     */
    public static synchronized Site getFromSiteId(String siteId) {
        ContentResolver c = AccApplication.getContext().getContentResolver();
        String selection = "site_id = ?";
        String[] selArg = {siteId};
        Cursor cursor = c.query(Contract.SITE.CONTENT_URI, null, selection, selArg, null);

        Site site = null;
        try {
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() == 1) {
                site = cursorToSite(cursor);
            } else {
                AxisLog.e("Error finding Site in ContentProvider, site id=" + siteId);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return site;
    }

    /**
     * Rows marked DELETED are left out, because they stay in the table until getSitesToBeDeleted
     * hands them to the sync step.
     */
    public static synchronized List<Site> getAll() {
        String selection = "sync_status != ?";
        String[] selArgs = {String.valueOf(SyncStatus.DELETED.getValue())};
        return get(selection, selArgs);
    }

    public static synchronized List<Site> getSitesToBeDeleted() {
        String selection = "sync_status = ?";
        String[] selArgs = {String.valueOf(SyncStatus.DELETED.getValue())};
        return get(selection, selArgs);
    }

    /**
     * ADDED rows are the ones created locally that have not yet been sent.
     */
    public static synchronized List<Site> getSitesToSync() {
        String selection = "sync_status = ?";
        String[] selArgs = {String.valueOf(SyncStatus.ADDED.getValue())};
        return get(selection, selArgs);
    }

    public static synchronized List<Site> getSitesToBeUpdated() {
        String selection = "sync_status = ?";
        String[] selArgs = {String.valueOf(SyncStatus.MODIFIED.getValue())};
        return get(selection, selArgs);
    }

    /**
     * Removes every row with no filter and returns how many were deleted.
     */
    public static synchronized int deleteAll() {
        ContentResolver c = AccApplication.getContext().getContentResolver();
        return c.delete(Contract.SITE.CONTENT_URI, null, null);
    }

    /**
     * Removes the IN_SYNC, MODIFIED and DELETED rows but keeps ADDED and SYNC_DISABLED rows, so
     * local-only additions and imported sites survive.
     */
    public static synchronized int deleteAccWsSites() {
        ContentResolver c = AccApplication.getContext().getContentResolver();
        String selection = "sync_status IN (?, ?, ?)";
        String[] selArgs = {String.valueOf(SyncStatus.IN_SYNC.getValue()), String.valueOf(SyncStatus.MODIFIED
                .getValue()), String.valueOf(SyncStatus.DELETED.getValue())};

        return c.delete(Contract.SITE.CONTENT_URI, selection, selArgs);
    }

    /**
     * Builds one OR clause with a placeholder per site. For two sites with ids "4" and "9" the
     * selection is "(site_id = ?) OR (site_id = ?)" and the args are {"4","9"}.
     */
    public static synchronized int deleteSitesBySiteId(List<Site> sites) {
        // Without this return, an empty list would make the substring end index -4, and substring
        // would throw.
        if (sites.isEmpty()) {
            return 0;
        }

        int i = 0;
        StringBuilder selection = new StringBuilder();
        String[] args = new String[sites.size()];

        for (Site site : sites) {
            selection.append("(site_id = ?)").append(" OR ");
            args[i++] = site.getSiteId();
        }

        // Cuts the trailing " OR " left by the last loop pass.
        String selectionStr = selection.substring(0, selection.length() - " OR ".length());

        ContentResolver contentResolver = AccApplication.getContext().getContentResolver();
        return contentResolver.delete(Contract.SITE.CONTENT_URI, selectionStr, args);
    }

    /**
     * Selects the same three statuses that deleteAccWsSites removes, so the two methods work on
     * the same set of rows.
     */
    public static synchronized List<Site> getAccWsSites() {
        String selection = "sync_status IN (?, ?, ?)";
        String[] selArgs = {String.valueOf(SyncStatus.IN_SYNC.getValue()), String.valueOf(SyncStatus.MODIFIED
                .getValue()), String.valueOf(SyncStatus.DELETED.getValue())};

        return get(selection, selArgs);
    }

    /**
     * Every column is read by name, and the sync_status integer goes through fromInt, which throws
     * on an unknown value.
     */
    private static Site cursorToSite(Cursor cursor) {
        Site site = new Site(cursor.getString(cursor
                        .getColumnIndex("_id")),
                cursor.getString(cursor
                        .getColumnIndex("site_id")),
                cursor.getString(cursor
                        .getColumnIndex("name")),
                cursor.getInt(cursor
                        .getColumnIndex("version")),
                SyncStatus.fromInt(cursor.getInt(cursor
                        .getColumnIndex("sync_status"))));

        site.setCameraCount(cursor.getInt(cursor
                .getColumnIndex("camera_count")));

        return site;
    }

    /**
     * Shared helper for the list queries. It returns an empty list, never null, when the cursor is
     * null or has no rows.
     */
    private static synchronized List<Site> get(String selection, String[] selectionArgs) {
        List<Site> sites = new ArrayList<>();
        ContentResolver cr = AccApplication.getContext().getContentResolver();
        Cursor cursor = cr.query(Contract.SITE.CONTENT_URI, null, selection, selectionArgs, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        sites.add(cursorToSite(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sites;
    }

    /**
     * Queries with the given selection and copies the first match's _id into localDatabaseId. It
     * updates only when exactly one row matched and inserts otherwise. For example, with no row id
     * and site_id "7" stored once, _id is read and the row is updated by site_id.
     */
    private boolean save(String selection, String[] selectionArgs, ContentResolver cr, ContentValues cv) {
        int rowCount = 0;
        Cursor cursor = cr.query(Contract.SITE.CONTENT_URI, null, selection, selectionArgs, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                rowCount = cursor.getCount();
                String dbSiteId = cursor.getString(cursor.getColumnIndex("_id"));
                localDatabaseId = dbSiteId;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // If no row matched, or more than one did, the code inserts a new row, and insert() then
        // replaces localDatabaseId with the new row's id.
        if (rowCount == 1) {
            return update(selection, selectionArgs, cr, cv);
        } else {
            return insert(cr, cv);
        }
    }

    /**
     * Counts as success only when the provider reports exactly one changed row.
     */
    private boolean update(String selection, String[] selArgs, ContentResolver cr, ContentValues cv) {
        int numUpdated = cr.update(Contract.SITE.CONTENT_URI, cv, selection, selArgs);
        if (numUpdated == 1) {
            return true;
        } else {
            AxisLog.e("Error updating Site in ContentProvider.");
            return false;
        }
    }

    private boolean insert(ContentResolver cr, ContentValues cv) {
        Uri uri = cr.insert(Contract.SITE.CONTENT_URI, cv);
        if (uri == null) {
            AxisLog.e("Error inserting Site to ContentProvider.");
            return false;
        } else {
            // parseId reads the last numeric path segment of the returned URI, so a URI ending in
            // /12 sets the row id to "12".
            localDatabaseId = String.valueOf(ContentUris.parseId(uri));
            return true;
        }
    }

    @Override
    public int compareTo(Site another) {
        // Compares names ignoring case, so "alpha" sorts before "Beta". A null name on this Site
        // would throw NullPointerException.
        return name.compareToIgnoreCase(another.name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares localDatabaseId and cameraCount too, so a Site built from server data is not equal
     * to the stored copy of the same site until those fields match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Site site = (Site) o;

        if (version != site.version) return false;
        if (cameraCount != site.cameraCount) return false;
        if (siteId != null ? !siteId.equals(site.siteId) : site.siteId != null) return false;
        if (localDatabaseId != null ? !localDatabaseId.equals(site.localDatabaseId) : site.localDatabaseId != null)
            return false;
        if (name != null ? !name.equals(site.name) : site.name != null) return false;
        return syncStatus == site.syncStatus;

    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, with the usual multiplier of 31, so
        // equal Sites always give equal hashes.
        int result = siteId != null ? siteId.hashCode() : 0;
        result = 31 * result + (localDatabaseId != null ? localDatabaseId.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + version;
        result = 31 * result + cameraCount;
        result = 31 * result + (syncStatus != null ? syncStatus.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Site{" +
                "siteId='" + siteId + '\'' +
                ", localDatabaseId='" + localDatabaseId + '\'' +
                ", name='" + name + '\'' +
                ", version=" + version +
                ", cameraCount=" + cameraCount +
                ", syncStatus=" + syncStatus +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the private Parcel constructor field
        // by field, or the values would land in the wrong fields.
        dest.writeString(this.localDatabaseId);
        dest.writeString(this.siteId);
        dest.writeString(this.name);
        dest.writeInt(this.version);
        dest.writeInt(this.cameraCount);
        // Enums are Serializable, so the status goes into the parcel as an object rather than as
        // its integer value.
        dest.writeSerializable(this.syncStatus);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them, and this is the only constructor
     * that restores cameraCount.
     */
    private Site(Parcel source) {
        this.localDatabaseId = source.readString();
        this.siteId = source.readString();
        this.name = source.readString();
        this.version = source.readInt();
        this.cameraCount = source.readInt();
        this.syncStatus = (SyncStatus) source.readSerializable();
    }
}
