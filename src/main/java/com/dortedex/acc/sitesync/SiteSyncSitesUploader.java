package com.dortedex.acc.sitesync;

import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.Site;
import com.dortedex.lib.remoteaccess.async.ErrorListener;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * Makes sure that sites are created in ISE.
 */
class SiteSyncSitesUploader {

    private final SiteSyncClient siteSyncClient;
    private final Executor callbackExecutor;
    
    /**
     * The default wiring delivers listener callbacks on the UI thread through Bolts' UI executor.
     */
    SiteSyncSitesUploader() {
        this(new SiteSyncClient(), Task.UI_THREAD_EXECUTOR);
    }

    SiteSyncSitesUploader(SiteSyncClient siteSyncClient, Executor callbackExecutor) {
        this.siteSyncClient = siteSyncClient;
        this.callbackExecutor = callbackExecutor;
    }

    /**
     * Adds sites and cameras to ISE and updates their local records.
     */
    void addSitesAsync(final Map<Site, List<MyAxisCamera>> sitesCorrespondingCameras, final SiteSyncSitesUploaderListener listener, final TaskCancellation cancellation) {
        // Callbacks run on callbackExecutor. Once cancellation reports cancelled, neither
        // onAllSitesAddedRemote nor onError is called.
        addSitesAsync(sitesCorrespondingCameras)
                .onSuccess(new Continuation<Void, Void>() {
                    // Runs only if every site task succeeded. A fault from any site passes through
                    // unchanged to the continueWith below.
                    @Override
                    public Void then(Task<Void> task) throws Exception {
                        if (!cancellation.isCancelled()) {
                            listener.onAllSitesAddedRemote();
                        }
                        return null;
                    }
                }, callbackExecutor)
                .continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) throws Exception {
                        // Runs whether the tasks succeeded or not. An exception thrown by
                        // onAllSitesAddedRemote also faults the task that reaches here.
                        if (!cancellation.isCancelled() && task.isFaulted()) { // Not interested in exception, report generic error.
                            listener.onError();
                        }
                        return null;
                    }
                }, callbackExecutor);
    }

    /**
     * Adds sites and cameras to ISE and updates their local records asynchronously.
     * @param sitesCorrespondingCameras Sites to add.
     * @return Task that completes when all sites have been added.
     */
    private Task<Void> addSitesAsync(Map<Site, List<MyAxisCamera>> sitesCorrespondingCameras) {
        // Starts one background task per site, so all sites upload in parallel.
        List<Task<AddedSite>> tasks = new ArrayList<>();
        for (Map.Entry<Site, List<MyAxisCamera>> siteListEntry : sitesCorrespondingCameras.entrySet()) {
            tasks.add(addSiteAsync(siteListEntry.getKey(), siteListEntry.getValue()));
        }
        // Completes after every task has finished and is faulted if any one failed. An empty map
        // yields a task that is already complete.
        return Task.whenAll(tasks);
    }

    /**
     * Adds the site and its cameras to ISE in the background and updates the local record.
     */
    private Task<AddedSite> addSiteAsync(final Site site, final List<MyAxisCamera> cameras) {
        // addSite runs on Bolts' background executor, off the calling thread.
        return Task.callInBackground(new Callable<AddedSite>() {
            @Override
            public AddedSite call() throws Exception {
                AddedSite addedSite = siteSyncClient.addSite(site.getName(), cameras);
                // Runs only after addSite returns. If addSite throws, the local record stays
                // unchanged and this site's task faults.
                updateSiteInContentProvider(site, addedSite);
                // Nothing reads this result; only completion or failure matters to whenAll.
                return null;
            }
        });
    }

    /**
     * Updates site in content provider from corresponding site data that exists on ISE.
     * @param remoteSite The site section of the added site.
     */
    private void updateSiteInContentProvider(Site currentSite, AddedSite remoteSite) {
        // Keeps the local content provider id and name, takes the id and version from the server,
        // and marks the site IN_SYNC.
        Site upToDateSite = new Site(currentSite.getContentProviderId(), remoteSite.getId(), currentSite.getName(), remoteSite.getVersion(), Site.SyncStatus.IN_SYNC);
        // The constructor does not take a camera count, so it is copied from the current record.
        upToDateSite.setCameraCount(currentSite.getCameraCount());
        upToDateSite.save();
    }

    /**
     * onError is inherited from ErrorListener and is called without the cause.
     */
    interface SiteSyncSitesUploaderListener extends ErrorListener {
        void onAllSitesAddedRemote();
    }
}
