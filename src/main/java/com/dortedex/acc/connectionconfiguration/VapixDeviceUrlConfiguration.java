/*
 * Applies the URL rewrites a VAPIX request needs for a device: the tunnel rewrite when its serial
 * is a known tunnel camera, then the HTTPS rewrite. Because the HTTPS step runs second, a cached
 * HTTPS port replaces whatever port the tunnel step wrote.
 */
package com.dortedex.acc.connectionconfiguration;

import android.util.Pair;

import com.dortedex.acc.data.NonCameraDevice;
import com.dortedex.acc.sitesync.rest.autogen.model.DeviceLink;
import com.dortedex.acc.tunnel.TunnelCamerasCache;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.configuration.VapixUrlConfiguration;

import java.net.MalformedURLException;
import java.net.URL;

public class VapixDeviceUrlConfiguration implements VapixUrlConfiguration {

    private final TunnelCamerasUrlHelper tunnelCamerasUrlHelper;
    private final HttpsUrlHelper httpsUrlHelper;

    public VapixDeviceUrlConfiguration() {
        this(new TunnelCamerasUrlHelper(), new HttpsUrlHelper());
    }

    /**
     * Lets the two helpers be supplied from outside; the public constructor passes fresh default
     * instances.
     */
    @SuppressWarnings("WeakerAccess")
    VapixDeviceUrlConfiguration(TunnelCamerasUrlHelper tunnelCamerasUrlHelper, HttpsUrlHelper httpsUrlHelper) {
        this.tunnelCamerasUrlHelper = tunnelCamerasUrlHelper;
        this.httpsUrlHelper = httpsUrlHelper;
    }

    @Override
    public URL configureUrl(URL url, VapixDevice device) {
        String deviceId = device.getSerialNumber();
        Pair<DeviceLink, NonCameraDevice> tunnelCamera = TunnelCamerasCache.getInstance().getTunnelCameraInfo(deviceId);
        String configuredUrl = tunnelCamera == null
                ? url.toString()
                : tunnelCamerasUrlHelper.configureTunnelCameraUrl(url.toString(), tunnelCamera.first, tunnelCamera.second);
        configuredUrl = httpsUrlHelper.configureUrlForHttps(configuredUrl, device.getSerialNumber());

        try {
            return new URL(configuredUrl);
        } catch (MalformedURLException e) {
            // Falls back to the unmodified input URL, dropping both rewrites.
            AxisLog.e("This should not happen. URL: " + configuredUrl);
            return url;
        }
    }

}
