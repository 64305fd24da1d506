package com.dortedex.acc.login;

import com.dortedex.acc.data.ConnectionInfo;
import com.dortedex.acc.enums.ConnectionStatus;

/**
 * Told how the login to one camera ended: on which connection it succeeded, or why it failed.
 */
interface CameraLoginListener {
    void onCameraLoginSuccessful(ConnectionInfo connectionInfo);

    void onCameraLoginFailed(ConnectionInfo connectionInfo, ConnectionStatus status);
}
