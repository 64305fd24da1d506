package com.dortedex.acc.login;

import android.content.ContentResolver;

import bolts.CancellationToken;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.dortedex.acc.data.ConnectionInfo;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.enums.UserRole;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.lib.vapix3.InvalidCredentialsVapixException;
import com.dortedex.lib.vapix3.NoContactVapixException;

import java.util.List;

/*
  Class to be used with bolts tasks when wanting to login to all cameras connected to
  a certain site. It offers an interface where the caller waits asynchronously for the
  cameras to respond with a successful or failed login.
 */
public class BoltsCameraLoginManager implements CameraLoginListener {
    /**
     * Wraps CameraLoginManager callbacks into a single bolts task that completes once, with the
     * first result.
     */
    private final CameraLoginManager cameraLoginManager;
    private TaskCompletionSource<ConnectionInfo> cameraLoginCompletionSource = null;
    private final TaskCancellation cameraLoginManagerTaskCancellation = new TaskCancellation();

    public BoltsCameraLoginManager(List<ConnectionInfo> connectionInfoList, String password,
                                   List<UserRole> userRolePrioList, ContentResolver contentResolver) {
        cameraLoginManager =
                new CameraLoginManager(this, connectionInfoList, password,
                        userRolePrioList, cameraLoginManagerTaskCancellation,
                        contentResolver);
    }

    /**
     * Creates a bolts task complete when the first camera responds with a successful login or
     * all cameras fail. If all cameras fail, the task will be completed with an error. The task
     * will be completed if the token is cancelled
     *
     * @param cancellationToken The token to cancel this task
     * @return A bolts task that will be completed when the first camera responds with a successful login
     *         or all cameras fail or if the provided cancellationToken is cancelled
     */
    public synchronized Task<ConnectionInfo> loginAsync(final CancellationToken cancellationToken) {
        // An instance runs one login only. A second call throws even after the first login has
        // finished.
        if (cameraLoginCompletionSource != null) {
            throw new IllegalStateException("Login already started");
        }

        // The source exists before loginToCamera runs, so callbacks arriving from other threads
        // find it set.
        cameraLoginCompletionSource = new TaskCompletionSource<>();
        // Cancelling the token ends the returned task and also cancels every per-connection
        // attempt in CameraLoginManager.
        cancellationToken.register(new Runnable() {
            @Override
            public void run() {
                cameraLoginCompletionSource.trySetCancelled();
                cameraLoginManagerTaskCancellation.cancel();
            }
        });

        cameraLoginManager.loginToCamera();

        return cameraLoginCompletionSource.getTask();
    }

    @Override
    public synchronized void onCameraLoginSuccessful(ConnectionInfo connectionInfo) {
        // trySet* is used throughout because only the first outcome counts. Later successes or
        // failures are ignored.
        cameraLoginCompletionSource.trySetResult(connectionInfo);
    }

    @Override
    public synchronized void onCameraLoginFailed(ConnectionInfo connectionInfo, ConnectionStatus status) {
        AxisLog.d("Camera login failure");

        // Invalid credentials map to InvalidCredentialsVapixException. Every other status maps to
        // NoContactVapixException.
        if (status.equals(ConnectionStatus.INVALID_CREDENTIALS)) {
            cameraLoginCompletionSource.trySetError(
                    new InvalidCredentialsVapixException("Failed to login due to invalid credentials")
            );
        } else {
            cameraLoginCompletionSource.trySetError(
                    new NoContactVapixException("Failed to contact device")
            );
        }
    }

    BoltsCameraLoginManager(CameraLoginManager manager, List<ConnectionInfo> connectionInfoList) {
        this.cameraLoginManager = manager;
    }
}
