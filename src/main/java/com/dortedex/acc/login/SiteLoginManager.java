/*
 * Starts a login for each camera stored for a site and records each outcome. loginToSite registers
 * a Camera entry for every stored camera. It then either reports an immediate failure, when the
 * camera has no connection candidates, or hands the candidates to a CameraLoginManager. Results
 * come back through the listener callbacks, which update the matching entry and write it to the
 * runtime camera database asynchronously. The entry list is shared by the starting loop and the
 * callbacks and is only touched while holding this object's lock. Callbacks that arrive after
 * cancellation are dropped.
 */
package com.dortedex.acc.login;

import android.content.ContentResolver;

import com.dortedex.acc.data.Camera;
import com.dortedex.acc.data.ConnectionInfo;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.database.RuntimeCameraDatabaseWriter;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.enums.UserRole;
import com.dortedex.acc.helpers.LoginConnectionInfoHelper;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Class that will try to connect to all cameras that belongs to a specific site.
 */
public class SiteLoginManager implements CameraLoginListener {
    private final ContentResolver contentResolver;
    /**
     * Counts finished attempts, whether they succeed or fail, and is used only for the progress
     * text in the log, shown against nbrOfCameras.
     */
    private AtomicInteger nbrOfLoginAttemptsDone = new AtomicInteger();
    private int nbrOfCameras;
    private List<Camera> cameras = new ArrayList<>();
    private TaskCancellation cancellation;

    private final RuntimeCameraDatabaseWriter runtimeCameraDatabaseWriter;

    public SiteLoginManager(TaskCancellation cancellation, ContentResolver contentResolver) {
        this.cancellation = cancellation;
        this.contentResolver = contentResolver;
        this.runtimeCameraDatabaseWriter = new RuntimeCameraDatabaseWriter(contentResolver);
    }

    public void loginToSite(String siteId, String userName) {
        // A site with no stored cameras returns here, leaving the counters and the list unchanged.
        List<MyAxisCamera> camerasToLoginTo = MyAxisCamera.getAll(siteId);
        if (camerasToLoginTo.isEmpty()) {
            return;
        }

        nbrOfCameras = camerasToLoginTo.size();

        for (MyAxisCamera camera : camerasToLoginTo) {
            List<ConnectionInfo> connectionInfos = LoginConnectionInfoHelper.getConnectionInfos(camera);

            // The entry is added before any login starts, because the callbacks, including the
            // immediate failure below, look it up by identifier. Cameras without connection
            // candidates start as DISCONNECTED and the rest as UNKNOWN.
            synchronized (this) {
                cameras.add(
                        new Camera(
                                camera.getSerialNumber(),
                                camera.getName(),
                                connectionInfos.isEmpty() ? ConnectionStatus.DISCONNECTED : ConnectionStatus.UNKNOWN,
                                camera.getVideoSource(),
                                camera.getLocalDatabaseId()
                        )
                );
            }

            if (connectionInfos.isEmpty()) {
                onCameraLoginFailed(new ConnectionInfo(camera.getSerialNumber(), camera.getVideoSource()), ConnectionStatus.DISCONNECTED);
                continue;
            }
            // Each camera gets its own manager, which shares this listener and cancellation and
            // tries the roles in the order admin, operator, viewer.
            CameraLoginManager cameraLoginManager = new CameraLoginManager(this, connectionInfos, userName, getUserRolePrioList(), cancellation, contentResolver);
            cameraLoginManager.loginToCamera();
        }
    }

    @Override
    synchronized public void onCameraLoginSuccessful(ConnectionInfo connectionInfo) {
        // After cancellation the entry is left unchanged, and nothing is written or counted.
        if (cancellation.isCancelled()) {
            AxisLog.d("Don't report camera login successful because login has been cancelled.");
            return;
        }
        // The counter is incremented while this message is built, so both success and failure
        // advance it.
        AxisLog.d("Successful login from camera: " + connectionInfo.getIdentifier() + " " + nbrOfLoginAttemptsDone.incrementAndGet() + "/" + nbrOfCameras + ".");
        updateCamera(connectionInfo, ConnectionStatus.CONNECTED);
    }

    @Override
    synchronized public void onCameraLoginFailed(ConnectionInfo connectionInfo, ConnectionStatus connectionStatus) {
        if (cancellation.isCancelled()) {
            AxisLog.d("Don't report camera login failed because login has been cancelled.");
            return;
        }
        nbrOfLoginAttemptsDone.incrementAndGet();
        updateCamera(connectionInfo, connectionStatus);
        AxisLog.d("Login failed for camera: " + connectionInfo.getIdentifier() + ". Status: " + connectionStatus);
    }

    /**
     * Linear search that compares each entry's identifier with the given string and returns null
     * when nothing matches. updateCamera needs a match, so callbacks must carry an identifier
     * registered in loginToSite.
     */
    private Camera getCamera(String serialNumber) {
        for (Camera camera : cameras) {
            if (camera.getIdentifier().equals(serialNumber)) {
                return camera;
            }
        }
        return null;
    }

    /**
     * Connection details are copied only on CONNECTED. A failure changes only user and status,
     * leaving address, port, firmware, source count and authentication method as they were. The
     * database write runs asynchronously.
     */
    private void updateCamera(final ConnectionInfo connectionInfo, final ConnectionStatus status) {
        Camera camera = getCamera(connectionInfo.getIdentifier());
        if (ConnectionStatus.CONNECTED == status) {
            camera.setAddress(connectionInfo.getAddress());
            camera.setPort(connectionInfo.getPort());
            camera.setFirmwareVersion(connectionInfo.getFirmwareVersion());
            camera.setNbrOfVideoSources(connectionInfo.getNumberOfVideoSources());
            camera.setStreamAuthenticationMethod(connectionInfo.getStreamAuthenticationMethod());
        }

        camera.setUser(connectionInfo.getUser());
        camera.setStatus(status);
        runtimeCameraDatabaseWriter.updateRuntimeCameraInDatabaseAsync(camera);
    }

    /**
     * @return List with prioritized user roles.
     */
    private List<UserRole> getUserRolePrioList() {
        return Arrays.asList(UserRole.ADMIN,
                UserRole.OPERATOR,
                UserRole.VIEWER);
    }
}
