/*
 * Serves the multiview grid from a cursor of camera rows. For each grid position it turns the
 * matching row into a camera-backed stream resource or into stream info.
 */
package com.dortedex.acc;

import android.database.Cursor;

import com.dortedex.acc.data.Camera;
import com.dortedex.acc.database.CameraCursorTransformer;
import com.dortedex.acc.video.live.LiveStreamRequestBuilder;
import com.dortedex.lib.multiview.MultiviewStreamProvider;
import com.dortedex.lib.multiview.stream.StreamInfo;
import com.dortedex.lib.multiview.stream.StreamViewResource;

public class AccMultiviewStreamProvider implements MultiviewStreamProvider {
    /**
     * Owned by this provider: replacing it closes the previous cursor.
     */
    private Cursor cursor;
    private final String password;

    public AccMultiviewStreamProvider(String password) {
        this.password = password;
    }

    /**
     * Passing the cursor already held does nothing, so that cursor is not closed. Passing null
     * closes the old cursor and makes size return 0.
     */
    public void updateCursor(Cursor cursor) {
        if (this.cursor == cursor) {
            return;
        }
        Cursor previousCursor = this.cursor;
        if (previousCursor != null && !previousCursor.isClosed()) {
            this.cursor.close();
        }
        this.cursor = cursor;
    }

    @Override
    public StreamViewResource getStreamViewResource(int position) {
        Cursor cursor = this.cursor;
        // moveToPosition returns false for a position outside the rows, which yields null. The
        // transform then reads the row the shared cursor was just moved to, so every call
        // repositions the cursor.
        if (cursor != null && cursor.moveToPosition(position)) {
            Camera transform = CameraCursorTransformer.transform(this.cursor);
            return new AccStreamViewResource(transform, new LiveStreamRequestBuilder(transform, this.password, AccApplication.getContext()));
        }
        return null;
    }

    @Override
    public StreamInfo getStreamInfo(int position) {
        Cursor cursor = this.cursor;
        if (cursor == null || !cursor.moveToPosition(position)) {
            return null;
        }
        return CameraCursorTransformer.transform(this.cursor);
    }

    @Override
    public int size() {
        Cursor cursor = this.cursor;
        if (cursor != null) {
            return cursor.getCount();
        }
        return 0;
    }
}
