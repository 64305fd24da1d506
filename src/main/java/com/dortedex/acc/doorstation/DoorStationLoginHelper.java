/*
 * Logs in to a single door station camera and returns the connection that worked. It builds an
 * ordered list of connection candidates: the local port, a manual port when it differs, and a
 * localhost address through the local proxy when remote access knows the serial. It passes them,
 * with the password and a role priority list, to BoltsCameraLoginManager and then blocks until the
 * asynchronous login completes.
 */
package com.dortedex.acc.doorstation;

import android.content.Context;

import bolts.CancellationTokenSource;
import bolts.Task;

import com.dortedex.acc.data.ConnectionInfo;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.enums.AddressType;
import com.dortedex.acc.enums.UserRole;
import com.dortedex.acc.login.BoltsCameraLoginManager;
import com.dortedex.acc.remoteaccess.LocalProxyWrapper;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.RemoteAccessManager;
import com.dortedex.lib.remoteaccess.proxy.LocalProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helper class to handle login for door station device.
 */
class DoorStationLoginHelper {

    /**
     * Passed to the login manager as the role priority order: admin first, then operator, then
     * viewer.
     */
    private final static List<UserRole> userRolePrioList = Arrays.asList(UserRole.ADMIN, UserRole.OPERATOR, UserRole.VIEWER);
    private Context context;

    DoorStationLoginHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns null when the wait is interrupted or the task faults or is cancelled. The token
     * source is created inline and dropped, so nothing in this class can cancel the login.
     */
    ConnectionInfo login(MyAxisCamera camera, String localAddress, String password) {
        List<ConnectionInfo> connectionInfosToTry = buildConnectionInfosForRequest(camera, localAddress);
        BoltsCameraLoginManager loginManager = new BoltsCameraLoginManager(connectionInfosToTry, password, userRolePrioList, context.getContentResolver());
        Task<ConnectionInfo> loginTask = loginManager.loginAsync(new CancellationTokenSource().getToken());

        try {
            loginTask.waitForCompletion();
        } catch (InterruptedException e) {
            AxisLog.d("Device login interrupted");
            e.printStackTrace();
            return null;
        }

        return (!loginTask.isFaulted() && !loginTask.isCancelled()) ?
                loginTask.getResult() : null;
    }

    /**
     * The candidate order is LOCAL, MANUAL, REMOTE, and a port of 0 means unset. For example,
     * local 80 with manual 80 gives only the LOCAL entry, and local 0 with manual 8080 gives only
     * MANUAL. Both local kinds use the address from the notification.
     */
    private List<ConnectionInfo> buildConnectionInfosForRequest(MyAxisCamera camera, String localAddress) {
        List<ConnectionInfo> connectionInfos = new ArrayList<>();
        int localPort = camera.getLocalPort();
        int manualPort = camera.getManualPort();

        if (localPort != 0) {
            connectionInfos.add(new ConnectionInfo(
                    camera.getSerialNumber(),
                    localAddress,
                    localPort,
                    camera.getVideoSource(),
                    AddressType.LOCAL));
        }

        if (manualPort != 0 && manualPort != localPort) {
            connectionInfos.add(new ConnectionInfo(
                    camera.getSerialNumber(),
                    localAddress,
                    manualPort,
                    camera.getVideoSource(),
                    AddressType.MANUAL));
        }

        // The proxy is started before getMappedPort is read, so the REMOTE candidate points at the
        // proxy's localhost port.
        if (RemoteAccessManager.useIce(camera.getSerialNumber())) {
            AxisLog.d(camera.getSerialNumber() + " fingerprint found in blob, adding remote as potential login");
            RemoteAccessManager.optimizeConnectionSetupTime(camera.getSerialNumber());
            LocalProxy.startIfNeeded();
            connectionInfos.add(new ConnectionInfo(
                    camera.getSerialNumber(),
                    "localhost",
                    LocalProxyWrapper.getMappedPort(),
                    camera.getVideoSource(),
                    AddressType.REMOTE));
        } else {
            AxisLog.d(camera.getSerialNumber() + " fingerprint not found in blob, local login only");
        }

        return connectionInfos;
    }
}
