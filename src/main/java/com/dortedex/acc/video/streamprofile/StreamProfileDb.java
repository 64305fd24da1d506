/*
 * Pairs a library stream profile with the serial number, video source and type that key its row in
 * the content provider. save performs an insert-or-update against that three-part key, while get
 * reads a row back through StreamProfileDatabaseReader. Both hold the lock on the class object, so
 * they never run at the same time within the process. equals and hashCode cover the same four
 * fields.
 */
package com.dortedex.acc.video.streamprofile;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.database.Contract;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.data.Resolution;

public class StreamProfileDb {

  private String serialNumber;
  private int videoSource;
  private com.dortedex.lib.media.data.StreamProfile streamProfile;
  private StreamProfileType type;

  private static final String UNIQUE_SELECTION = "serial_number= ? AND video_source= ? AND type= ? ";

  /**
   * The type is derived from the profile name: any name without ACC_Low becomes HIGH, unlike
   * nameToType, which can yield UNKNOWN.
   */
  public StreamProfileDb(String serialNumber, int videoSource,
      com.dortedex.lib.media.data.StreamProfile streamProfile) {
    this.serialNumber = serialNumber;
    this.videoSource = videoSource;
    this.streamProfile = streamProfile;
    this.type = convertToType(streamProfile.getName());
  }

  public StreamProfileDb(String serialNumber, int videoSource, StreamProfileType type, String name,
      String videoCodec, String resolutionString, int fps, int resolutionWidth,
      int resolutionHeight) {
    this.serialNumber = serialNumber;
    this.videoSource = videoSource;
    this.type = type;
    // Rebuilds the library profile from the stored columns with id 0, since no id column is read.
    this.streamProfile = new com.dortedex.lib.media.data.StreamProfile(0, name, resolutionString, fps,
        videoCodec, new Resolution(resolutionWidth, resolutionHeight));
  }

  public boolean save() {
    // Locking on the class object serialises all saves and the static synchronized get, which
    // locks the same monitor. The count check and the write below are therefore not interleaved
    // with another save in this process.
    synchronized (StreamProfileDb.class) {

      String sn = serialNumber;
      String vs = Integer.toString(videoSource);
      String selection = UNIQUE_SELECTION;
      // Matches the same key as the reader's selection, so get finds a saved row again with the
      // same three values.
      String[] selectionArgs = {sn, vs, type.toString()};

      ContentValues cv = new ContentValues();
      cv.put("serial_number", sn);
      cv.put("video_source", videoSource);
      cv.put("type", type.toString());
      cv.put("name", streamProfile.getName());
      cv.put("video_codec", streamProfile.getVideoCodec());
      cv.put("resolution_string", streamProfile.getResolutionString());
      cv.put("fps", streamProfile.getFramerate());
      cv.put("resolution_width", streamProfile.getResolutionWidth());
      cv.put("resolution_height", streamProfile.getResolutionHeight());

      Context context = AccApplication.getContext();
      ContentResolver cr = context.getContentResolver();

      Cursor cursor = null;
      int count = 0;

      try {
        cursor = cr.query(Contract.STREAM_PROFILE.CONTENT_URI, null, selection, selectionArgs, null);
        if (cursor != null) {
          count = cursor.getCount();
        }
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }

      boolean result;

      // Exactly one match is updated in place. Zero matches, or any count other than one, goes to
      // insert: for example, a first save for a new source finds 0 rows and inserts.
      if (count == 1) {
        // Success means exactly one row changed.
        result = cr.update(Contract.STREAM_PROFILE.CONTENT_URI, cv, selection, selectionArgs) == 1;
        if (!result) {
          AxisLog.e("Error updating Stream Profile in Content Provider.");
        }
      } else {
        // The provider returns the new row's URI, or null when the insert did not happen.
        result = cr.insert(Contract.STREAM_PROFILE.CONTENT_URI, cv) != null;
        if(!result){
          AxisLog.e("Error inserting Stream Profile in Content Provider.");
        }
      }

      return result;
      }
  }

  public synchronized static StreamProfileDb get(String serialNumber, int videoSource,
      StreamProfileType type) {

    return new StreamProfileDatabaseReader().fetchStreamProfileDb(serialNumber, videoSource, type);
  }

  public String getName() {
    return streamProfile.getName();
  }

  public String getVideoCodec() {
    return streamProfile.getVideoCodec();
  }

  public String getResolutionString() {
    return streamProfile.getResolutionString();
  }

  public int getFps() {
    return streamProfile.getFramerate();
  }

  public int getVideoSource() {
    return videoSource;
  }

  public String getSerialNumber() {
    return serialNumber;
  }

  public StreamProfileType getType() {
    return type;
  }

  private StreamProfileType convertToType(String name) {
    if (name.contains("ACC_Low")) {
      return StreamProfileType.LOW;
    } else
      return StreamProfileType.HIGH;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    StreamProfileDb that = (StreamProfileDb) o;

    if (videoSource != that.videoSource) return false;
    if (serialNumber != null ? !serialNumber.equals(that.serialNumber) : that.serialNumber != null)
      return false;
    if (type != that.type) return false;
    return streamProfile != null ? streamProfile.equals(that.streamProfile) : that.streamProfile == null;

  }

  @Override
  public int hashCode() {
    int result = serialNumber != null ? serialNumber.hashCode() : 0;
    // Uses the standard 31-multiplier combination. Null fields contribute 0, matching the null
    // handling in equals.
    result = 31 * result + videoSource;
    result = 31 * result + (type != null ? type.hashCode() : 0);
    result = 31 * result + (streamProfile != null ? streamProfile.hashCode() : 0);
    return result;
  }

  /**
   * Builds a fresh Resolution on every call from the stored width and height.
   */
  public Resolution getResolution() {
    return new Resolution(streamProfile.getResolutionWidth(), streamProfile.getResolutionHeight());
  }
}
