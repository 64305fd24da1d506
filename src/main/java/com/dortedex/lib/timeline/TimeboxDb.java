/*
 * Reads and writes timebox rows for a serial number and video source through the content provider
 * at the TIMEBOX URI of TimelineContract. Every provider call in this class runs under one static
 * LOCK, so queries, saves and deletes from different threads never interleave. Lookups find the
 * timebox that contains a point in time, the one with an exact start and end, or the one with a
 * given row id, and build instances from cursor rows. save inserts or updates the row matching
 * start, end, serial number and source and records its row id. The static deleteAll variants
 * remove rows by end time, by serial numbers or all at once.
 */
package com.dortedex.lib.timeline;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.log.LogFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Class representing a timebox in the SQLite database.
 */
public class TimeboxDb {
    /**
     * Start, end, serial number and source together identify one row. save, delete, update and
     * get(Timebox) all match on them, with the arguments bound in this order.
     */
    private static final String UNIQUE_SELECTION =
            "start_time= ? AND end_time= ? AND serial_number= ? AND video_source= ?";
    /**
     * Shared by every instance and every static method, so all provider access in this class is
     * serialized.
     */
    private static final Object LOCK = new Object();
    /**
     * Id of an instance that has not yet been saved or loaded. save or the row constructor
     * replaces it.
     */
    private static final int INIT_VALUE = -999;

    private int id = INIT_VALUE;
    private long startTimeMillis;
    private long endTimeMillis;
    private String serialNumber;
    private int videoSource;
    /**
     * Stored as 1 or 0 in the partial column and read back as true when nonzero.
     */
    private boolean partial;

    /**
     * Builds a new unsaved instance from a Timebox value. Its id stays INIT_VALUE until save.
     */
    public TimeboxDb(Timebox timebox, String serialNumber, int videoSource) {
        this.startTimeMillis = timebox.start;
        this.endTimeMillis = timebox.end;
        this.serialNumber = serialNumber;
        this.videoSource = videoSource;
        this.partial = timebox.isPartial();
    }

    /**
     * Used only by createTimeboxDb to rebuild a stored row.
     */
    private TimeboxDb(int id, long startTimeMillis, long endTimeMillis,
                      String serialNumber, int videoSource, boolean partial) {
        this.id = id;
        this.startTimeMillis = startTimeMillis;
        this.endTimeMillis = endTimeMillis;
        this.serialNumber = serialNumber;
        this.videoSource = videoSource;
        this.partial = partial;
    }

    /**
     * Retrieves a timebox from the database.
     * @param pointInTimeMillis Point in time in milliseconds. Works as a key when searching for
     *                          the timebox.
     * @param serialNumber Serial number of timebox.
     * @param videoSource Video source of timebox.
     * @return A timebox that fits the selection criteria. {@code null} if timebox not found in
     * database.
     * @throws IllegalStateException if more than one timebox matches.
     */
    public static TimeboxDb get(long pointInTimeMillis, String serialNumber, int videoSource) {
        synchronized (LOCK) {
            // Half-open match: a timebox covers its start but not its end. Example: a box from 0
            // to 60000 matches t=0 and t=59999 but not t=60000.
            String selection = "start_time <= ? AND end_time > ? AND serial_number = ? AND video_source = ? ";
            TimeboxDb result = null;
            Cursor c = getCursor(selection, pointInTimeMillis, pointInTimeMillis,
                    serialNumber, videoSource);
            if (c != null && c.moveToFirst()) {
                // More than one match means stored boxes overlap. The cursor is closed before
                // throwing.
                if (c.getCount() > 1) {
                    c.close();
                    throw new IllegalStateException("Timeboxes should be unique.");
                }
                // createTimeboxDb reads the current row and closes the cursor.
                result = createTimeboxDb(c);
            }
            if (c != null) {
                c.close();
            }
            return result;
        }
    }

    /**
     * The stored timebox with this row id, or null.
     */
    static TimeboxDb get(int id) {
        synchronized (LOCK) {
            // Queries by row id; a null cursor or an empty result gives null.
            Cursor c = ContextInfo.getContext().getContentResolver().query(TimelineContract.TIMEBOX.getContentUri(),
                    null, "_id = ?", new String[]{Integer.toString(id)}, null);
            if (c == null || !c.moveToFirst()) {
                if (c != null) {
                    c.close();
                }
                return null;
            }
            return createTimeboxDb(c);
        }
    }

    public static List<TimeboxDb> get(Set<Long> pointsInTime, String serialNumber, int videoSource) {
        List<TimeboxDb> timeBoxes = new ArrayList<>();
        // Each point is queried separately, and points with no box are skipped, so the result can
        // be shorter than the set. Two points inside the same box yield two equal instances.
        for (Long inTime : pointsInTime) {
            TimeboxDb result = get(inTime.longValue(), serialNumber, videoSource);
            if (result != null) {
                timeBoxes.add(result);
            }
        }
        return timeBoxes;
    }

    /**
     * Get a timebox that fits the input.
     * @see #UNIQUE_SELECTION
     * @param timebox Timebox value object containing all needed values to find the specific
     *                timebox.
     * @param serialNumber Serial number of timebox.
     * @param videoSource Video source of timebox.
     * @return A timebox if it is found in database and {@code null} if not.
     */
    public static TimeboxDb get(Timebox timebox, String serialNumber, int videoSource) {
        synchronized (LOCK) {
            // Exact match on start and end, not containment.
            Cursor c = getCursor(UNIQUE_SELECTION, timebox.start, timebox.end,
                    serialNumber, videoSource);
            if (!c.moveToFirst()) {
                AxisLog.d("Timebox not in content provider.");
                c.close();
                return null;
            }

            return createTimeboxDb(c);
        }
    }

    /**
     * Saves a timebox to the database.
     * @return {@code true} if successful and {@code false} otherwise.
     */
    public boolean save() {
        synchronized (LOCK) {
            ContentValues values = new ContentValues();
            values.put("start_time", startTimeMillis);
            values.put("end_time", endTimeMillis);
            values.put("serial_number", serialNumber);
            values.put("video_source", videoSource);
            values.put("partial", partial ? 1 : 0);

            boolean inContentProvider;
            // An existing row decides between update and insert. Column 0 is read as the row id,
            // the same way createTimeboxDb reads it.
            Cursor c = getCursor(UNIQUE_SELECTION, startTimeMillis, endTimeMillis, serialNumber, videoSource);
            if (c.moveToFirst()) {
                id = c.getInt(0);
                inContentProvider = true;
            } else {
                inContentProvider = false;
            }

            c.close();

            ContentResolver contentResolver = ContextInfo.getContext().getContentResolver();

            if (inContentProvider) {
                int updateRowCount = update(values, contentResolver);
                // Any update count other than exactly one row fails the save.
                if (updateRowCount != 1) {
                    AxisLog.e("Error updating Timebox in Content Provider.");
                    return false;
                }
            } else {
                Uri result = contentResolver.insert(TimelineContract.TIMEBOX.getContentUri(), values);
                if (result == null) {
                    AxisLog.e("Failed to insert timebox to content provider.");
                    return false;
                } else {
                    // The row id is taken from the last segment of the returned URI; parseInt
                    // throws if that segment is not a number.
                    id = Integer.parseInt(result.getLastPathSegment());
                }
            }

            return true;
        }
    }

    public boolean delete() {
        synchronized (LOCK) {
            // Matches on this instance's identifying fields, not on its id, so setters called
            // after loading change which row is targeted.
            String[] selectionArgs = {Long.toString(startTimeMillis), Long.toString(endTimeMillis),
                    serialNumber, Integer.toString(videoSource)};
            ContentResolver contentResolver = ContextInfo.getContext().getContentResolver();
            int rowsDeleted = contentResolver.delete(TimelineContract.TIMEBOX.getContentUri(),
                    UNIQUE_SELECTION, selectionArgs);
            // Zero rows, meaning the row was not stored, and more than one row both count as
            // failure.
            if (rowsDeleted != 1) {
                AxisLog.e("Failed to delete timebox from content provider.");
                return false;
            }

            return true;
        }
    }

    public static void deleteAll(long endTimeMillis, String serialNumber, int videoSource) {
        synchronized (LOCK) {
            // Removes the boxes of one device and source that end at or after endTimeMillis.
            String selection = "end_time >= ? AND serial_number = ? AND video_source = ? ";
            String[] selectionArgs = {Long.toString(endTimeMillis), serialNumber,
                    Integer.toString(videoSource)};
            ContentResolver contentResolver = ContextInfo.getContext().getContentResolver();
            int rowsDeleted = contentResolver.delete(TimelineContract.TIMEBOX.getContentUri(),
                    selection, selectionArgs);

            AxisLog.d("Deleted " + rowsDeleted + " row(s) from time box database.");
        }
    }

    public static void deleteAll(long endTimeMillis) {
        synchronized (LOCK) {
            // Works across all devices and the other way around: removes boxes that end at or
            // before the cutoff.
            String selection = "end_time <= ?";
            String[] selectionArgs = {Long.toString(endTimeMillis)};
            ContentResolver contentResolver = ContextInfo.getContext().getContentResolver();
            int rowsDeleted = contentResolver.delete(TimelineContract.TIMEBOX.getContentUri(),
                    selection, selectionArgs);

            AxisLog.d("Deleted " + rowsDeleted + " row(s) from time box database.");
        }
    }

    /**
     * Deletes all timeboxes associated with the supplied <code>serialNumbers</code>.
     * @param serialNumbers the serial numbers whose timeboxes should be deleted.
     * @return the number of deleted rows.
     *         If <code>serialNumbers</code> is empty, zero is returned.
     */
    public static int deleteAll(List<String> serialNumbers) {
        synchronized (LOCK) {
            // Returns before touching the provider, so no query is built for an empty list.
            if (serialNumbers.isEmpty()) {
                return 0;
            }

            // One bound placeholder per serial number.
            String[] placeholders = new String[serialNumbers.size()];
            Arrays.fill(placeholders, "?");
            // Example: three serial numbers give "serial_number IN (?,?,?)", with the numbers
            // bound as arguments.
            String selection = "serial_number IN (" + TextUtils.join(",", placeholders) + ")";
            String[] selectionArgs = serialNumbers.toArray(new String[0]);
            final ContentResolver contentResolver =
                    ContextInfo.getContext().getContentResolver();

            int rowsDeleted = contentResolver.delete(TimelineContract.TIMEBOX.getContentUri(),
                    selection, selectionArgs);
            AxisLog.d("Deleted " + rowsDeleted + " row(s) from time box database.");
            return rowsDeleted;
        }
    }

    public static int deleteAll() {
        synchronized (LOCK) {
            ContentResolver contentResolver = ContextInfo.getContext().getContentResolver();
            // A null selection deletes every row; the count of deleted rows is returned.
            return contentResolver.delete(TimelineContract.TIMEBOX.getContentUri(), null, null);
        }
    }

    public void setPartial(boolean partial) {
        this.partial = partial;
    }

    public int getId() {
        return id;
    }

    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    public void setStartTimeMillis(long startTimeMillis) {
        this.startTimeMillis = startTimeMillis;
    }

    public long getEndTimeMillis() {
        return endTimeMillis;
    }

    public void setEndTimeMillis(long endTimeMillis) {
        this.endTimeMillis = endTimeMillis;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public int getVideoSource() {
        return videoSource;
    }

    public void setVideoSource(int videoSource) {
        this.videoSource = videoSource;
    }

    public boolean isPartial() {
        return partial;
    }

    /**
     * Binds start, end, serial number and source in that fixed order. This matches both
     * UNIQUE_SELECTION and the point-in-time selection, where the point is passed as both start
     * and end.
     */
    private static Cursor getCursor(String selection, long startTimeMillis, long endTimeMillis,
                                    String serialNumber, int videoSource) {
        String[] selectionArgs = {Long.toString(startTimeMillis), Long.toString(endTimeMillis),
                serialNumber, Integer.toString(videoSource)};
        ContentResolver contentResolver = ContextInfo.getContext().getContentResolver();
        return contentResolver.query(TimelineContract.TIMEBOX.getContentUri(),
                null, selection, selectionArgs, null);
    }

    /**
     * Called from save while LOCK is held; matches the row on the current field values.
     */
    private int update(ContentValues values, ContentResolver contentResolver) {
        String[] updateSelectionArgs = {Long.toString(startTimeMillis), Long.toString(endTimeMillis),
                serialNumber, Integer.toString(videoSource)};
        int updateRowCount = contentResolver.update(TimelineContract.TIMEBOX.getContentUri(),
                values, UNIQUE_SELECTION, updateSelectionArgs);
        return updateRowCount;
    }

    /**
     * Reads column 0 as the id and the other columns by name, then closes the cursor, so callers
     * must not use the cursor afterwards.
     */
    private static TimeboxDb createTimeboxDb(Cursor c) {
        int id = c.getInt(0);
        long startTime = c.getLong(c.getColumnIndex("start_time"));
        long endTime = c.getLong(c.getColumnIndex("end_time"));
        String serialNumber = c.getString(c.getColumnIndex("serial_number"));
        int videoSourceId = c.getInt(c.getColumnIndex("video_source"));
        boolean partial = c.getInt(c.getColumnIndex("partial")) != 0;
        c.close();
        return new TimeboxDb(id, startTime, endTime, serialNumber, videoSourceId, partial);
    }

    @Override
    public int hashCode() {
        // Folds each long's high 32 bits into its low 32 bits; 1231 and 1237 are the values
        // Boolean.hashCode uses. The id is included, so an unsaved instance and its loaded copy
        // hash differently.
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (endTimeMillis ^ (endTimeMillis >>> 32));
        result = prime * result + id;
        result = prime * result + (partial ? 1231 : 1237);
        result = prime * result + ((serialNumber == null) ? 0 : serialNumber.hashCode());
        result = prime * result + (int) (startTimeMillis ^ (startTimeMillis >>> 32));
        result = prime * result + (videoSource);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        TimeboxDb other = (TimeboxDb) obj;
        if (endTimeMillis != other.endTimeMillis)
            return false;
        if (id != other.id)
            return false;
        if (partial != other.partial)
            return false;
        if (serialNumber == null) {
            if (other.serialNumber != null)
                return false;
        } else if (!serialNumber.equals(other.serialNumber))
            return false;
        if (startTimeMillis != other.startTimeMillis)
            return false;
        if (videoSource != other.videoSource)
            return false;
        return true;
    }

    @Override
    public String toString() {
        // The partial flag is not included in the string.
        return "TimeboxDb [id=" + id + ", startTimeMillis="
                + LogFormat.millisToString(startTimeMillis)
                + ", endTimeMillis=" + LogFormat.millisToString(endTimeMillis)
                + ", serialNumber=" + serialNumber + ", videoSource=" + videoSource + "]";
    }
}
