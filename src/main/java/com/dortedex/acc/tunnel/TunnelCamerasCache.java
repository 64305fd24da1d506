package com.dortedex.acc.tunnel;

import android.content.ContentResolver;
import android.util.Pair;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.data.NonCameraDevice;
import com.dortedex.acc.database.NonCameraDeviceDatabaseReader;
import com.dortedex.acc.database.VideoSourceLinkDatabaseReader;
import com.dortedex.acc.sitesync.rest.autogen.model.DeviceLink;
import com.dortedex.lib.log.AxisLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Class that handles fetching, storing and requesting data for tunnel cameras.
 */

public class TunnelCamerasCache {

    /**
     * One entry per serial number, including misses: a Pair(null, null) marks a device that is not
     * a tunnel camera, so each serial hits the database at most once. This class never removes
     * entries.
     */
    private final Map<String, Pair<DeviceLink, NonCameraDevice>> devicePairCache = new ConcurrentHashMap<>();

    private final Object cacheLock = new Object();

    private VideoSourceLinkDatabaseReader videoSourceLinkDatabaseReader;
    private NonCameraDeviceDatabaseReader nonCameraDeviceDatabaseReader;

    private TunnelCamerasCache() {
        // Not meant to be constructed in any other way than the getInstance() method.
        ContentResolver cr = AccApplication.getContext().getContentResolver();
        videoSourceLinkDatabaseReader = new VideoSourceLinkDatabaseReader(cr);
        nonCameraDeviceDatabaseReader = new NonCameraDeviceDatabaseReader(cr);
    }

    @VisibleForTesting
    TunnelCamerasCache(VideoSourceLinkDatabaseReader videoSourceLinkDatabaseReader, NonCameraDeviceDatabaseReader nonCameraDeviceDatabaseReader) {
        this.videoSourceLinkDatabaseReader = videoSourceLinkDatabaseReader;
        this.nonCameraDeviceDatabaseReader = nonCameraDeviceDatabaseReader;
    }

    public static TunnelCamerasCache getInstance() {
        return TunnelCamerasCacheSingleton.INSTANCE;
    }

    /**
     * Fetch the information related to the connection to a tunnel camera. The connection
     * information will include both the DeviceLink object that connects camera and non-camera
     * device, and the NonCameraDevice object that will connect to the camera through a tunnel.
     *
     * @param serialNumber The serial number for the device that potentially is a tunnel camera.
     * @return The Pair of the connection information of a tunnel camera or null if the device is not
     * a tunnel camera.
     */
    public Pair<DeviceLink, NonCameraDevice> getTunnelCameraInfo(@Nullable String serialNumber) {
        if(serialNumber == null)
            return null;

        Pair<DeviceLink, NonCameraDevice> pair;
        // The check and the add run under one lock, so concurrent callers asking for the same
        // serial trigger only one database lookup.
        synchronized (cacheLock) {
            if (!devicePairCache.containsKey(serialNumber)) {
                addCameraTunnelInfo(serialNumber);
            }

            pair = devicePairCache.get(serialNumber);
        }

        // Misses are stored with first == null and are reported as null, so callers only ever
        // receive a complete link and device pair.
        if (pair.first != null) {
            return pair;
        } else {
            return null;
        }
    }

    /**
     * Check if the device with the given serialNumber is a tunnel camera.
     *
     * @param serialNumber The serial number for the device to be checked.
     * @return true if the given serial number represents a tunnel camera, false otherwise.
     */
    public boolean isTunnelCamera(String serialNumber) {
        return getTunnelCameraInfo(serialNumber) != null;
    }

    /**
     * Replaces the instance returned by every later getInstance() call.
     */
    @VisibleForTesting
    public static void setInstance(TunnelCamerasCache tunnelCamerasCache) {
        TunnelCamerasCacheSingleton.INSTANCE = tunnelCamerasCache;
    }

    /**
     * Also caches a link whose non-camera device is missing from the database as a miss. With no
     * removal in this class, that serial is not looked up again.
     */
    private void addCameraTunnelInfo(String cameraSerialNumber) {
        // Get the DeviceLink for the given camera. Only the first link in the list is used.
        List<DeviceLink> tunnelDeviceLinksForCamera = videoSourceLinkDatabaseReader.getTunnelDeviceLinksForCamera(cameraSerialNumber);
        // Java monitors are reentrant, so this nested lock is fine when called from
        // getTunnelCameraInfo, which already holds cacheLock.
        synchronized (cacheLock) {
            if (tunnelDeviceLinksForCamera.isEmpty()) {
                devicePairCache.put(cameraSerialNumber, new Pair(null, null));
            } else {
                DeviceLink tunnelLink = tunnelDeviceLinksForCamera.get(0);
                String nonCameraDeviceSerialNumber = tunnelLink.getNonCameraDeviceSerialNumber();
                NonCameraDevice nonCameraDevice = nonCameraDeviceDatabaseReader.getNonCameraDevice(nonCameraDeviceSerialNumber);
                if (nonCameraDevice == null) {
                    AxisLog.e("No non-camera device found in the database for the DeviceLink " + tunnelLink);
                    devicePairCache.put(cameraSerialNumber, new Pair(null, null));
                } else {
                    Pair pair = new Pair(tunnelLink, nonCameraDevice);
                    devicePairCache.put(cameraSerialNumber, pair);
                }
            }
        }
    }

    /**
     * Mutates the cached NonCameraDevice in place, so pairs already handed out see the new
     * address. Serials not yet cached are unaffected.
     */
    public void updateNonCameraDeviceAddress(String nonCameraDeviceSerialNumber, String nonCameraDeviceProductAddress) {
        for (Pair<DeviceLink, NonCameraDevice> pair : devicePairCache.values()) {
            NonCameraDevice nonCameraDevice = pair.second;
            if (nonCameraDevice != null && nonCameraDevice.getSerialNumber().equals(nonCameraDeviceSerialNumber)) {
                nonCameraDevice.setProductAddress(nonCameraDeviceProductAddress);
            }
        }
    }

    /**
     * Implementation of Initialization-on-demand holder (IODH) for the TunnelCamerasCache.
     * This implementation is lazy initialized and protected by the class loader, meaning that it is
     * thread safe and also only loaded when a call to getInstance() is done, not when the
     * TunnelCamerasCache class itself is loaded.
     */
    private static final class TunnelCamerasCacheSingleton {
        /**
         * Not final, so setInstance can swap it.
         */
        static TunnelCamerasCache INSTANCE = new TunnelCamerasCache();
    }

}
