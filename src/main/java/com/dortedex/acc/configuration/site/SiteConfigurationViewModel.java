/*
 * Holds the site name and whether name configuration is allowed, for data binding on the site
 * configuration screen. The constructor starts a background task that scans the site's cameras for
 * tunnel and HTTPS use. Until both scans finish, the support getters return null and the clickable
 * property is false. The site name arrives through updateCursor from loader 2, and each change is
 * announced through notifyPropertyChanged.
 */
package com.dortedex.acc.configuration.site;

import android.database.Cursor;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import bolts.Task;

import com.dortedex.acc.BR;
import com.dortedex.acc.configuration.CursorLoaderListener;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.https.DeviceHttpsCache;
import com.dortedex.acc.tunnel.TunnelCamerasCache;
import com.dortedex.lib.log.AxisLog;

import java.util.concurrent.Callable;

public class SiteConfigurationViewModel
        extends BaseObservable
        implements CursorLoaderListener.CursorListener {
    /**
     * These are shared singleton caches, queried by camera serial number during the background
     * scans.
     */
    private static final TunnelCamerasCache tunnelCamerasCache = TunnelCamerasCache.getInstance();
    private static final DeviceHttpsCache deviceHttpsCache = DeviceHttpsCache.getInstance();

    private final long siteBaseColumnId;

    private String siteName = "";
    /**
     * Both stay null until the background task assigns them. Null means "not yet known", which the
     * getters pass on to callers.
     */
    private Boolean containsTunnelCamera;
    private Boolean containsHttpsCamera;

    SiteConfigurationViewModel(long siteBaseColumnId) {
        this.siteBaseColumnId = siteBaseColumnId;
        // The site's cameras are checked off the main thread.
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                containsTunnelCamera = getSiteContainsTunnelCamera();
                containsHttpsCamera = getSiteContainsHttpsCamera();
                // The notification follows both assignments, so the bound clickable state flips
                // only once both results exist. It is sent from the background thread.
                notifyPropertyChanged(BR.siteNameConfigurationClickable);
                return null;
            }
        });
    }

    /**
     * Indicates whether site name configuration is supported or not.
     * This method will return <code>null</code> until the task of checking for tunneled and secure
     * cameras is complete.
     */
    Boolean isSiteNameConfigurationSupported() {
        // Support requires both scans to report false. For example, tunnel false and HTTPS true
        // gives false, and either value still null gives null.
        return (containsTunnelCamera != null && containsHttpsCamera != null)
                ? !containsTunnelCamera && !containsHttpsCamera
                : null;
    }

    /**
     * Indicates whether camera name configuration is supported or not.
     * This method will return <code>null</code> until the task of checking for tunneled and secure
     * cameras is complete.
     */
    Boolean isCameraNameConfigurationSupported() {
        return isSiteNameConfigurationSupported();
    }

    @Override
    public void updateCursor(int id, Cursor cursor) {
        // Other loader ids are ignored, and so are null or closed cursors. The activity sends this
        // object only loader 2.
        if (cursor == null || id != 2 || cursor.isClosed()) {
            return;
        }

        boolean hasRow = cursor.moveToFirst();
        String name = null;
        int idIndex = cursor.getColumnIndex("_id");
        int nameIndex = cursor.getColumnIndex("name");

        // Only the first row is checked against the site id.
        if (hasRow && cursor.getLong(idIndex) == siteBaseColumnId) {
            name = cursor.getString(nameIndex);
        }
        // A missing row or a different id leaves name null. The name then falls back to an empty
        // string and a warning is logged.
        if (name == null) {
            AxisLog.w("Could not find site name in database for id " + siteBaseColumnId);
            name = "";
        }
        this.siteName = name;
        notifyPropertyChanged(BR.siteName);
    }

    @Bindable
    public String getSiteName() {
        return siteName;
    }

    @Bindable
    public boolean getSiteNameConfigurationClickable() {
        // This turns true once both scans have finished, whatever they found. The activity then
        // decides between opening the editor and showing the unsupported dialog.
        return (containsTunnelCamera != null && containsHttpsCamera != null);
    }

    private boolean getSiteContainsTunnelCamera() {
        // Cameras are listed by the site id as a string. The first tunnel camera found ends the
        // scan with true.
        for (final MyAxisCamera camera : MyAxisCamera.getAll(String.valueOf(siteBaseColumnId))) {
            final String serial = camera.getSerialNumber();
            if (tunnelCamerasCache.isTunnelCamera(serial)) {
                AxisLog.d("Site contains a tunnel camera.");
                return true;
            }
        }
        return false;
    }

    private boolean getSiteContainsHttpsCamera() {
        for (final MyAxisCamera camera : MyAxisCamera.getAll(String.valueOf(siteBaseColumnId))) {
            final String serial = camera.getSerialNumber();
            // A camera counts as HTTPS only when the cache returns a certificate and a non-zero
            // port for its serial. Either missing means the loop moves on.
            if (deviceHttpsCache.syncHttpsCertificate(serial) != null && deviceHttpsCache.getHttpsPort(serial) != 0) {
                return true;
            }
        }
        return false;
    }
}
