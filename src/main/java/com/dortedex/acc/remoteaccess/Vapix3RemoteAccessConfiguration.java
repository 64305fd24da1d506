/*
 * Prepares each VAPIX HTTP connection to go through the local proxy: it picks the serial number
 * that identifies the target, lets LocalProxy set its headers, and asks the server to close the
 * connection after the response.
 */
package com.dortedex.acc.remoteaccess;

import android.util.Pair;

import bolts.CancellationToken;

import com.dortedex.acc.data.NonCameraDevice;
import com.dortedex.acc.tunnel.TunnelCamerasCache;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.lib.remoteaccess.proxy.LocalProxy;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.configuration.VapixConnectionConfiguration;

import java.net.HttpURLConnection;

public class Vapix3RemoteAccessConfiguration implements VapixConnectionConfiguration {

    @Override
    public void customConfiguration(HttpURLConnection huc, VapixDevice device, CancellationToken ct) {
        final TaskCancellation taskCancellation = new TaskCancellation();
        // Bridges the Bolts token to the proxy library's own cancellation type, so cancelling the
        // request also cancels the header setup.
        ct.register(new Runnable() {
            @Override
            public void run() {
                taskCancellation.cancel();
            }
        });
        String serialNumber = device.getSerialNumber();
        Pair tunnelCameraInfo =
                TunnelCamerasCache.getInstance().getTunnelCameraInfo(serialNumber);
        // When the tunnel cache has an entry for this serial number, the serial number of its
        // paired NonCameraDevice goes into the headers instead.
        if (tunnelCameraInfo != null) {
            serialNumber = ((NonCameraDevice) tunnelCameraInfo.second).getSerialNumber();
        }
        LocalProxy.configureProxyHeaders(huc, serialNumber, taskCancellation);
        huc.setRequestProperty("connection", "close");
    }
}
