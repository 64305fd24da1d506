/*
 * Reads one stream profile row from the content provider, matched by serial number, video source
 * and type, and turns it into a StreamProfileDb or a StreamProfile. fetchStreamProfileDb runs the
 * query and closes the cursor, getStreamProfileDb picks the first row, and cursorToStreamProfileDb
 * copies its columns. fetchStreamProfile wraps that result.
 */
package com.dortedex.acc.video.streamprofile;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.database.Contract;

public class StreamProfileDatabaseReader {

  /**
   * The three placeholders are filled in order by the serial number, the video source as text and
   * the type string.
   */
  private static final String UNIQUE_SELECTION = "serial_number= ? AND video_source= ? AND type= ? ";

  private static final String SERIAL_NUMBER_SELECTION = "serial_number= ? ";

  public StreamProfileDatabaseReader() {
  }

  public StreamProfileDb fetchStreamProfileDb(String serialNumber, int videoSource, StreamProfileType type) {

    Context context = AccApplication.getContext();
    ContentResolver resolver = context.getContentResolver();

    String selection = UNIQUE_SELECTION;

    String[] selectionArgs = {serialNumber, Integer.toString(videoSource), type.toString()};

    Cursor cursor = null;
    try {
      cursor = resolver.query(Contract.STREAM_PROFILE.CONTENT_URI, null, selection, selectionArgs,
          null);
      // The row is copied into a new object before the finally block closes the cursor, so the
      // result does not depend on the cursor.
      return getStreamProfileDb(cursor);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  public StreamProfile fetchStreamProfile(String serialNumber, int videoSource, StreamProfileType type) {
    StreamProfileDb streamProfileDb = fetchStreamProfileDb(serialNumber, videoSource, type);

    return (streamProfileDb == null ? null :
        new StreamProfile(streamProfileDb.getName(), streamProfileDb.getVideoCodec(), streamProfileDb.getFps(),
            streamProfileDb.getResolution()));

  }

  public StreamProfileDb getStreamProfileDb(Cursor cursor) {
    // A null cursor or one with no rows gives null. With several matches only the first row is
    // used.
    if (cursor != null && cursor.moveToFirst()) {
      return cursorToStreamProfileDb(cursor);
    }
    return null;
  }

  public StreamProfileDb cursorToStreamProfileDb(Cursor cursor) {

    String name =
        cursor.getString(cursor.getColumnIndex("name"));
    String serialNumber = cursor.getString(
        cursor.getColumnIndex("serial_number"));
    String videoCodec = cursor.getString(
        cursor.getColumnIndex("video_codec"));
    String resolutionString = cursor.getString(
        cursor.getColumnIndex("resolution_string"));
    int videoSource = cursor.getInt(
        cursor.getColumnIndex("video_source"));
    int fps = cursor.getInt(cursor.getColumnIndex("fps"));
    int resolutionWidth = cursor.getInt(cursor.getColumnIndex(
        "resolution_width"));
    int resolutionHeight = cursor.getInt(cursor.getColumnIndex(
        "resolution_height"));

    // The type is derived from the name rather than read from the type column, so a name lacking
    // both markers becomes UNKNOWN.
    StreamProfileType type = StreamProfile.nameToType(name);

    return new StreamProfileDb(serialNumber, videoSource, type, name, videoCodec, resolutionString,
        fps, resolutionWidth, resolutionHeight);
  }
}
