/*
 * Adds a device-id header carrying the camera's serial number to outgoing VAPIX HTTP requests. It
 * does this only for cameras that the shared tunnel cache links to a known non-camera device, and
 * leaves other connections unchanged.
 */
package com.dortedex.acc.tunnel;

import android.util.Pair;

import bolts.CancellationToken;

import com.dortedex.acc.data.NonCameraDevice;
import com.dortedex.acc.sitesync.rest.autogen.model.DeviceLink;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.configuration.VapixConnectionConfiguration;

import java.net.HttpURLConnection;

public class VapixTunnelConnectionConfiguration implements VapixConnectionConfiguration {

    private static final String PROPERTY_X_DEVICE_ID = "x-device-id";

    @Override
    public void customConfiguration(HttpURLConnection connection, VapixDevice device, CancellationToken ct) {
        String serialNumber = device.getSerialNumber();
        // The first lookup for a serial number queries the database and caches the result,
        // including a negative one, so later requests for the same camera are answered from
        // memory.
        Pair<DeviceLink, NonCameraDevice> tunnelCameraInfo = TunnelCamerasCache.getInstance().getTunnelCameraInfo(serialNumber);

        if (tunnelCameraInfo == null)
            return;

        connection.setRequestProperty(PROPERTY_X_DEVICE_ID, serialNumber);
    }
}
