/*
 * Turns camera rows from a database cursor into site-level login events for registered listeners.
 * loginToSite clears the set of already reported cameras and starts a status refresh for the site;
 * as the loader delivers updated cursors, handleCameraDbUpdate reports each newly connected camera
 * once and, when no row is still UNKNOWN, reports the site as logged in or failed.
 * connectedCameras persists across cursor updates and is cleared by loginToSite and
 * resetCameraConnectionStatuses, so a camera is reported again only after one of those calls.
 */
package com.dortedex.acc.login;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dortedex.acc.configuration.CursorLoaderListener;
import com.dortedex.acc.data.Camera;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.database.CameraCursorTransformer;
import com.dortedex.acc.database.RuntimeCameraDatabaseWriter;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.handlers.CameraStatusRefreshHandler;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraLoginModel implements CursorLoaderListener.CursorListener {
    private final Context context;
    private final String password;

    /**
     * Identifiers of cameras already reported as connected; the package-private constructor lets a
     * caller supply this set.
     */
    private final Set<String> connectedCameras;
    /**
     * Owned by this model: replacing it closes the previous cursor if still open.
     */
    private Cursor cameraCursor;

    /**
     * Copy-on-write, so each dispatch walks a snapshot and adding or clearing listeners meanwhile
     * does not affect it.
     */
    private final List<CameraLoginListener> listeners = new CopyOnWriteArrayList<>();

    private final CameraStatusRefreshHandler.SiteRefreshListener siteRefreshListener =
            new CameraStatusRefreshHandler.SiteRefreshListener() {
                @Override
                public void onSiteEmpty() {
                    // A site with no cameras counts as a successful login.
                    onSiteLoginSuccess();
                }
            };

    public interface CameraLoginListener {
        void onFirstCameraSuccessfulLogin();
        void onCameraLoginSuccess(Camera camera);
        void onSiteLoginFailed(ConnectionStatus connectionStatus);
        void onSiteLoginSuccess();
    }

    public CameraLoginModel(Context context, String password) {
        this(context, password, new HashSet<String>());
    }

    CameraLoginModel(Context context, String password, Set<String> connectedCameras) {
        this.context = context;
        this.password = password;
        this.connectedCameras = connectedCameras;
    }

    @Override
    public void updateCursor(int loaderId, Cursor data) {
        // Only loader id 0 carries the camera cursor; other ids and null cursors are ignored and
        // the current cursor is kept.
        switch (loaderId) {
            case 0:
                if (data != null) {
                    setCameraCursor(data);
                    handleCameraDbUpdate(cameraCursor);
                }
                break;
        }
    }

    public void addListener(CameraLoginListener listener) {
        listeners.add(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    public void setCameraCursor(Cursor cursor) {
        // Passing the cursor already held does nothing, so it is not closed while still in use.
        if (cameraCursor != cursor) {
            if (cameraCursor != null && !cameraCursor.isClosed()) {
                cameraCursor.close();
            }
            cameraCursor = cursor;
        }
    }

    public void resetCameraConnectionStatuses() {
        connectedCameras.clear();
        // A missing or empty cursor writes nothing; otherwise every camera id in it is set to
        // UNKNOWN in one asynchronous update.
        if (cameraCursor != null && cameraCursor.moveToFirst()) {
            RuntimeCameraDatabaseWriter runtimeCameraDatabaseWriter = new RuntimeCameraDatabaseWriter(context.getContentResolver());
            List<Long> cameraIds = new ArrayList<>();
            while (!cameraCursor.isAfterLast()) {
                long cameraId = cameraCursor.getLong(cameraCursor.getColumnIndex("_id"));
                cameraIds.add(cameraId);
                cameraCursor.moveToNext();
            }
            ContentValues values = new ContentValues();
            values.put("connection_status", ConnectionStatus.UNKNOWN.getValue());
            runtimeCameraDatabaseWriter.updateRuntimeCamerasInDatabaseAsync(cameraIds, values);
        }
    }

    public void loginToSite(Site site, TaskCancellation cancellation) {
        connectedCameras.clear();
        // The refresh runs in local mode when isLocalSite is true; a site without cameras calls
        // back through siteRefreshListener.
        new CameraStatusRefreshHandler(site.getContentProviderId(), password, cancellation, context, siteRefreshListener)
                .refreshCamerasAsync(isLocalSite(site));
    }

    public String getPassword() {
        return password;
    }

    private synchronized void handleCameraDbUpdate(Cursor cursor) {
        int totalCount = cursor.getCount();
        int unknownCount = 0;
        // Stays DISCONNECTED unless some row is INVALID_CREDENTIALS, which then wins whatever the
        // row order.
        ConnectionStatus failedConnectionStatus = ConnectionStatus.DISCONNECTED;

        // moveToFirst resets the position, so the loop covers all rows even if the cursor was read
        // before.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            ConnectionStatus connectionStatus = ConnectionStatus.valueOf(cursor.getInt(cursor.getColumnIndex(
                    "connection_status")));

            if (connectionStatus == ConnectionStatus.UNKNOWN) {
                unknownCount++;
            } else if (connectionStatus == ConnectionStatus.CONNECTED) {
                Camera camera = CameraCursorTransformer.transform(cursor);
                // Only the first success for each camera is reported
                if (connectedCameras.add(camera.getIdentifier())) {
                    // For the first camera of a login, onFirstCameraSuccessfulLogin fires before
                    // that camera's onCameraLoginSuccess.
                    if (connectedCameras.size() == 1) {
                        onFirstCameraSuccessfulLogin();
                    }
                    onCameraLoginSuccess(camera);
                }
            } else if (connectionStatus == ConnectionStatus.INVALID_CREDENTIALS) {
                failedConnectionStatus = ConnectionStatus.INVALID_CREDENTIALS;
            }
        }

        // Example: rows CONNECTED, UNKNOWN, DISCONNECTED give no site verdict yet; once they read
        // CONNECTED, INVALID_CREDENTIALS, DISCONNECTED the site succeeds. With no camera ever
        // connected and one INVALID_CREDENTIALS row it fails with that status. Every update
        // without UNKNOWN rows reports a verdict again.
        if (unknownCount == 0) {
            // An empty cursor (totalCount 0) counts as success, and the set also holds cameras
            // reported in earlier updates.
            if (connectedCameras.isEmpty() && totalCount > 0) {
                onSiteLoginFailed(failedConnectionStatus);
            } else {
                onSiteLoginSuccess();
            }
        }
    }

    private boolean isLocalSite(Site site) {
        // ADDED and SYNC_DISABLED sites count as local.
        return site.getSyncStatus() == Site.SyncStatus.ADDED || site.getSyncStatus() == Site.SyncStatus.SYNC_DISABLED;
    }

    private void onFirstCameraSuccessfulLogin() {
        for (CameraLoginListener listener : listeners) {
            listener.onFirstCameraSuccessfulLogin();
        }
    }

    private void onCameraLoginSuccess(Camera camera) {
        for (CameraLoginListener listener : listeners) {
            listener.onCameraLoginSuccess(camera);
        }
    }

    private void onSiteLoginFailed(ConnectionStatus failedConnectionStatus) {
        for (CameraLoginListener listener : listeners) {
            listener.onSiteLoginFailed(failedConnectionStatus);
        }
    }

    private void onSiteLoginSuccess() {
        for (CameraLoginListener listener : listeners) {
            listener.onSiteLoginSuccess();
        }
    }
}
