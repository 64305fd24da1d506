/*
 * Writes runtime camera rows through a ContentResolver, matching rows by the my_axis_camera_id
 * column. Each asynchronous method takes a fresh token from a shared counter, wraps the request in
 * a Runnable and posts it to the main looper. When that Runnable runs, a new
 * RuntimeCameraAsyncQueryHandler starts the update, insert or delete. If an async update passes
 * its values as the cookie and touches no rows, the handler's completion callback calls
 * insertAsync with those values, so such calls behave as an upsert. The synchronous update does
 * the same thing inline.
 */
package com.dortedex.acc.database;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dortedex.acc.data.Camera;
import com.dortedex.lib.log.AxisLog;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class RuntimeCameraDatabaseWriter {

    /**
     * Placeholder selection reused by the single-camera updates and deletes; the camera id is
     * bound as a string argument.
     */
    private static final String SQL_RUNTIME_CAMERA_UPDATE_WHERE = "my_axis_camera_id = ?";

    private final ContentResolver contentResolver;
    /**
     * Incremented before each async request, so tokens start at 1 and stay distinct across calls
     * on this writer, even from different threads.
     */
    private AtomicInteger tokenCounter = new AtomicInteger(0);

    public RuntimeCameraDatabaseWriter(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    /**
     * Returns the token at once; the update runs later on the main thread. Because contentValues
     * is also the cookie, an update that matches no rows falls back to insertAsync with the same
     * values.
     */
    public int updateAsync(final ContentValues contentValues, final long myAxisCameraLocalDbId) {
        final int currentToken = tokenCounter.incrementAndGet();
        Runnable asyncHandler = new Runnable() {
            @Override
            public void run() {
                new RuntimeCameraAsyncQueryHandler(RuntimeCameraDatabaseWriter.this, contentResolver)
                        .startUpdate(
                                currentToken,
                                contentValues,
                                Contract.RUNTIME_CAMERA.CONTENT_URI,
                                contentValues,
                                SQL_RUNTIME_CAMERA_UPDATE_WHERE,
                                new String[]{String.valueOf(myAxisCameraLocalDbId)}
                        );
            }
        };
        postAsyncHandlerToMainLooper(asyncHandler);

        return currentToken;
    }

    /**
     * Deletes the row for the id on the main thread. The cookie is null and the handler has no
     * delete callback, so the result is never reported back.
     */
    public void deleteAsync(final long myAxisCameraLocalDbId) {
        final int currentToken = tokenCounter.incrementAndGet();
        Runnable asyncHandler = new Runnable() {
            @Override
            public void run() {
                new RuntimeCameraAsyncQueryHandler(RuntimeCameraDatabaseWriter.this, contentResolver)
                        .startDelete(
                                currentToken,
                                null,
                                Contract.RUNTIME_CAMERA.CONTENT_URI,
                                SQL_RUNTIME_CAMERA_UPDATE_WHERE,
                                new String[]{String.valueOf(myAxisCameraLocalDbId)}
                        );
            }
        };
        postAsyncHandlerToMainLooper(asyncHandler);
    }

    /**
     * Synchronous upsert that blocks the calling thread on the provider. The id is added to the
     * caller's ContentValues when absent, so a following insert creates a row that later updates
     * can match. The caller's object keeps that extra key.
     */
    public void update(ContentValues contentValues, long myAxisCameraLocalDbId) {
        if (!contentValues.containsKey("my_axis_camera_id")) {
            contentValues.put("my_axis_camera_id", myAxisCameraLocalDbId);
        }

        int updatedRows = contentResolver.update(
                Contract.RUNTIME_CAMERA.CONTENT_URI,
                contentValues,
                SQL_RUNTIME_CAMERA_UPDATE_WHERE,
                new String[]{String.valueOf(myAxisCameraLocalDbId)}
        );
        // Zero rows means no runtime row exists for this camera yet, so it is inserted. insert
        // throws a RuntimeException if the provider returns no Uri.
        if (updatedRows <= 0) {
            insert(contentValues);
        }
    }

    /**
     * Builds a one-column update. For example, key connection_status for camera 5 gives the values
     * {connection_status, my_axis_camera_id=5}, so a missed update inserts a row keyed by that id.
     */
    public int updateRuntimeCameraInDatabaseAsync(long cameraId, String key, String value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(key, value);
        contentValues.put("my_axis_camera_id", cameraId);
        return updateAsync(contentValues, cameraId);
    }

    /**
     * Updates many cameras in one statement. The cookie is null, so no row is inserted for ids
     * that match nothing.
     */
    public int updateRuntimeCamerasInDatabaseAsync(List<Long> cameraIds, final ContentValues contentValues) {
        StringBuilder selectionBuilder = new StringBuilder("my_axis_camera_id IN (");
        for (long id : cameraIds) {
            selectionBuilder.append(Long.toString(id));
            selectionBuilder.append(",");
        }
        // Removes the trailing comma only when at least one id was appended; ids 3 and 7 give
        // "my_axis_camera_id IN (3,7)". The ids are written into the text, so no selection
        // arguments are passed.
        if (cameraIds.size() > 0) selectionBuilder.deleteCharAt(selectionBuilder.length() - 1);
        final StringBuilder selection = selectionBuilder.append(")");

        final int currentToken = tokenCounter.incrementAndGet();
        Runnable asyncHandler = new Runnable() {
            @Override
            public void run() {
                new RuntimeCameraAsyncQueryHandler(RuntimeCameraDatabaseWriter.this, contentResolver).startUpdate(
                        currentToken,
                        null,
                        Contract.RUNTIME_CAMERA.CONTENT_URI,
                        contentValues,
                        selection.toString(),
                        null
                );
            }
        };
        postAsyncHandlerToMainLooper(asyncHandler);

        return currentToken;
    }

    /**
     * Full upsert from a Camera: the values built by transform serve both as the update and as the
     * cookie for the insert fallback.
     */
    public int updateRuntimeCameraInDatabaseAsync(final Camera camera) {
        final ContentValues contentValues = transform(camera);

        final int currentToken = tokenCounter.incrementAndGet();
        Runnable asyncHandler = new Runnable() {
            @Override
            public void run() {
                new RuntimeCameraAsyncQueryHandler(RuntimeCameraDatabaseWriter.this, contentResolver)
                        .startUpdate(
                                currentToken,
                                contentValues,
                                Contract.RUNTIME_CAMERA.CONTENT_URI,
                                contentValues,
                                SQL_RUNTIME_CAMERA_UPDATE_WHERE,
                                new String[] { String.valueOf(camera.getMyAxisCameraLocalDatabaseId()) }
                        );
            }
        };
        postAsyncHandlerToMainLooper(asyncHandler);

        return currentToken;
    }

    /**
     * Called only from the handler's completion callback. Its cookie is null, so an insert never
     * chains into another request.
     */
    private int insertAsync(final ContentValues contentValues) {
        final int currentToken = tokenCounter.incrementAndGet();
        Runnable asyncHandler = new Runnable() {
            @Override
            public void run() {
                new RuntimeCameraAsyncQueryHandler(RuntimeCameraDatabaseWriter.this, contentResolver)
                        .startInsert(
                                currentToken,
                                null,
                                Contract.RUNTIME_CAMERA.CONTENT_URI,
                                contentValues
                        );
            }
        };
        postAsyncHandlerToMainLooper(asyncHandler);

        return currentToken;
    }

    /**
     * A null Uri from the provider is turned into an exception, so update does not silently lose
     * the row.
     */
    private void insert(ContentValues contentValues) {
        Uri uri = contentResolver.insert(Contract.RUNTIME_CAMERA.CONTENT_URI, contentValues);
        if(uri == null)
            throw new RuntimeException("Failed to insert runtime camera values to ContentProvider.");
    }

    /**
     * One instance is created per request, inside the posted Runnable. Being a Handler, it binds
     * to the main looper, so its callbacks run on the main thread.
     */
    private static class RuntimeCameraAsyncQueryHandler extends AsyncQueryHandler {

        /**
         * Held weakly so a pending query does not keep the writer alive. If the writer has been
         * collected, the fallback insert is skipped and an error is logged.
         */
        private final WeakReference<RuntimeCameraDatabaseWriter> runtimeCameraDatabaseWriter;

        RuntimeCameraAsyncQueryHandler(RuntimeCameraDatabaseWriter runtimeCameraDatabaseWriter, ContentResolver cr) {
            super(cr);
            this.runtimeCameraDatabaseWriter = new WeakReference<>(runtimeCameraDatabaseWriter);
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            // Nothing was updated: insert the values carried as cookie instead
            if(result == 0 && cookie != null && cookie instanceof ContentValues) {
                RuntimeCameraDatabaseWriter writer = runtimeCameraDatabaseWriter.get();
                if(writer != null) {
                    writer.insertAsync((ContentValues) cookie);
                } else {
                    AxisLog.e("WeakReference<RuntimeCameraDatabaseWriter> was null");
                }
            }
        }
    }

    /**
     * Maps a Camera to row columns. The id and port are always set; other columns are set only
     * when non-null, so an update leaves absent fields unchanged. Connection status and user role
     * store getValue(), while stream authentication stores the enum name.
     */
    private ContentValues transform(Camera camera) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("my_axis_camera_id", camera.getMyAxisCameraLocalDatabaseId());
        if (camera.getConnectionStatus() != null) contentValues.put("connection_status", camera.getConnectionStatus().getValue());
        if (camera.getAddress() != null) contentValues.put("current_address", camera.getAddress());
        // Always stores the port variable
        contentValues.put("current_port", camera.getPort());
        if (camera.getUserRole() != null) contentValues.put("user_role", camera.getUserRole().getValue());
        if (camera.getStreamAuthenticationMethod() != null)
            contentValues.put("stream_authentication_method", camera.getStreamAuthenticationMethod().name());

        return contentValues;
    }

    /**
     * A new Handler on the main looper lets the async methods be called from any thread, including
     * threads without a Looper, which constructing an AsyncQueryHandler directly would require.
     */
    private void postAsyncHandlerToMainLooper(final Runnable asyncHandler) {
        Handler androidHandler = new Handler(Looper.getMainLooper());
        androidHandler.post(asyncHandler);
    }

}
