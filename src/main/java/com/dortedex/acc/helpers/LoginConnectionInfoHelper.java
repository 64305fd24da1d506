/*
 * Builds one camera's connections in a fixed order: the local address, the manual address, the
 * external address (also typed MANUAL), then the remote proxy on localhost. Every entry carries
 * the camera's serial number and video source. An address is left out when it is empty or its port
 * is 0.
 */
package com.dortedex.acc.helpers;

import android.text.TextUtils;

import com.dortedex.acc.data.ConnectionInfo;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.enums.AddressType;
import com.dortedex.acc.remoteaccess.LocalProxyWrapper;
import com.dortedex.lib.remoteaccess.RemoteAccessManager;
import com.dortedex.lib.remoteaccess.proxy.LocalProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * The addresses a camera can be logged in on: local, manual (or external), then remote.
 */
public class LoginConnectionInfoHelper {

    public static List<ConnectionInfo> getConnectionInfos(MyAxisCamera camera) {
        List<ConnectionInfo> infos = new ArrayList<>();
        String serial = camera.getSerialNumber();
        int videoSource = camera.getVideoSource();
        if (!TextUtils.isEmpty(camera.getLocalAddress()) && camera.getLocalPort() != 0) {
            infos.add(new ConnectionInfo(serial, camera.getLocalAddress(), camera.getLocalPort(), videoSource, AddressType.LOCAL));
        }
        if (!TextUtils.isEmpty(camera.getManualAddress()) && camera.getManualPort() != 0) {
            infos.add(new ConnectionInfo(serial, camera.getManualAddress(), camera.getManualPort(), videoSource, AddressType.MANUAL));
        }
        if (!TextUtils.isEmpty(camera.getExternalAddress()) && camera.getExternalPort() != 0) {
            infos.add(new ConnectionInfo(serial, camera.getExternalAddress(), camera.getExternalPort(), videoSource, AddressType.MANUAL));
        }
        // For a camera reached through ICE, RemoteAccessManager is asked to optimise the setup
        // time and the local proxy is started if needed. Only then is the localhost entry added
        // with the proxy's mapped port.
        if (RemoteAccessManager.useIce(serial)) {
            RemoteAccessManager.optimizeConnectionSetupTime(serial);
            LocalProxy.startIfNeeded();
            infos.add(new ConnectionInfo(serial, "localhost", LocalProxyWrapper.getMappedPort(), videoSource, AddressType.REMOTE));
        }
        // Empty when no address qualifies and ICE is not used.
        return infos;
    }
}
