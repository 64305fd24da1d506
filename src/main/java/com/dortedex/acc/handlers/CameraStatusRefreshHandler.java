/*
 * Refreshes the stored cameras of one site and then logs in to them. A local site starts Bonjour
 * discovery and polls at once; a remote site first syncs its sites, and the inner listener resumes
 * with a poll on success or failure. Each poll reruns on the Handler until discovery has no wait
 * left, then stored cameras are updated and SiteLoginManager logs in with the given password. The
 * shared TaskCancellation is checked on every run, so cancelling ends the loop at its next pass.
 */
package com.dortedex.acc.handlers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.R;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.discovery.jmdns.BonjourDiscovery;
import com.dortedex.acc.helpers.MacIterator;
import com.dortedex.acc.login.SiteLoginManager;
import com.dortedex.acc.sitesync.GetRemoteSitesListener;
import com.dortedex.acc.sitesync.RemoteSitesManager;
import com.dortedex.acc.sitesync.SiteSyncDbTask;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import java.util.List;

public class CameraStatusRefreshHandler {
    private String siteId;
    private String password;
    private TaskCancellation cancellation;
    private final RemoteSitesManager remoteSiteManager;
    /**
     * Created with the object, so it posts to the Looper of the constructing thread; the
     * constructor must run on a thread that has one.
     */
    private Handler handler = new Handler();
    private SiteLoginManager siteLoginManager;
    private final SiteSynchronizationListener siteSynchronizationListener;
    private final SiteRefreshListener siteRefreshListener;

    public CameraStatusRefreshHandler(String siteId, String password,
                                      TaskCancellation cancellation,
                                      Context context,
                                      SiteRefreshListener siteRefreshListener) {
        this.siteId = siteId;
        this.password = password;
        this.cancellation = cancellation;
        this.siteLoginManager = new SiteLoginManager(cancellation, context.getContentResolver());
        this.siteSynchronizationListener = new SiteSynchronizationListener();
        this.siteRefreshListener = siteRefreshListener;
        remoteSiteManager = new RemoteSitesManager(siteSynchronizationListener, cancellation);
    }

    public void refreshCamerasAsync(boolean isLocalSite) {
        // A site that is not stored turns the refresh into a no-op: no discovery, no sync, no
        // callback.
        if (Site.get(siteId) == null) {
            return;
        }
        if (isLocalSite) {
            BonjourDiscovery.start(cancellation, BonjourDiscovery.DeviceType.VIDEO_LOCAL.fullyQualifiedType);
            tryUpdateSite();
        } else {
            // The outcome arrives in SiteSynchronizationListener: success continues with
            // tryUpdateSite, failure with its own poll.
            remoteSiteManager.syncSitesAsync();
        }
    }

    private void tryUpdateSite() {
        if (cancellation.isCancelled()) {
            return;
        }

        // Read once; every later run of the poll below reuses this same list, and it is also the
        // keep-list when pruning.
        final List<MyAxisCamera> myAxisCameras = MyAxisCamera.getAll(siteId);

        // With no cameras there is nothing to wait for, so discovery stops and only the optional
        // listener is told.
        if (myAxisCameras.isEmpty()) {
            BonjourDiscovery.stop();
            if (siteRefreshListener != null) {
                siteRefreshListener.onSiteEmpty();
            }
            return;
        }

        // The first pass runs synchronously on the caller's thread; later passes run on the
        // Handler's thread.
        new Runnable() {
            @Override
            public void run() {
                if (cancellation.isCancelled()) {
                    return;
                }
                // A positive value means discovery is still pending, so this run is rescheduled
                // after the delay timeoutRecheck derives from it; zero or less finishes the site.
                long nextPollAfter = BonjourDiscovery.timeout(new MacIterator(myAxisCameras));
                if (nextPollAfter > 0) {
                    handler.postDelayed(this, BonjourDiscovery.timeoutRecheck(nextPollAfter));
                } else {
                    MyAxisCamera.deleteAllNotInList(siteId, myAxisCameras);
                    BonjourDiscovery.stop();
                    SiteSyncDbTask siteSyncDbTask = new SiteSyncDbTask();
                    siteSyncDbTask.updateCameras(myAxisCameras);
                    AxisLog.d("Site processed. Login to cameras to refresh their status.");
                    siteLoginManager.loginToSite(siteId, password);
                }
            }
        }.run();
    }

    /**
     * Listener for the site synchronization between the app and MyAxis.
     */
    private class SiteSynchronizationListener extends GetRemoteSitesListener<Activity> {

        @Override
        public void onAllSitesDone() {
            tryUpdateSite();
        }


        @Override
        public void onError() {
            // Same poll as tryUpdateSite, but it rereads the site's cameras on every run and
            // updates the whole site rather than pruning and writing one list.
            final Runnable checkSite = new Runnable() {
                @Override
                public void run() {
                    if (cancellation.isCancelled()) {
                        return;
                    }
                    long nextPollAfter =
                            BonjourDiscovery.timeout(new MacIterator(MyAxisCamera.getAll(siteId)));
                    if (nextPollAfter > 0) {
                        handler.postDelayed(this, BonjourDiscovery.timeoutRecheck(nextPollAfter));
                    } else {
                        BonjourDiscovery.stop();
                        SiteSyncDbTask siteSyncDbTask = new SiteSyncDbTask();
                        siteSyncDbTask.updateSite(siteId);
                        AxisLog.d("Unable to communicate with MyAxis. " +
                                "Proceed and login with cameras we already got.");
                        Site site = Site.get(siteId);
                        // Imported sites get no toast, and neither does a site that has vanished;
                        // login is attempted either way.
                        if (site != null && !site.isImported()) {
                            Toast.makeText(AccApplication.getContext(), R.string.sites_d_myaxis_error_message, Toast.LENGTH_SHORT).show();
                        }
                        siteLoginManager.loginToSite(siteId, password);
                    }
                }
            };

            checkSite.run();
        }

    }

    public interface SiteRefreshListener {
        void onSiteEmpty();
    }
}
