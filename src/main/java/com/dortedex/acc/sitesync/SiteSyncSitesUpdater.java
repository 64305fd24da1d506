/*
 * Pushes locally changed sites to the site sync service and records the new versions locally.
 * updateSitesAsync loads the sites to update on a background thread, runs one background update
 * per site and waits for all of them with Task.whenAll. The listener then gets
 * onAllSitesUpdatedRemote or onError on callbackExecutor, unless cancellation is seen first.
 */
package com.dortedex.acc.sitesync;

import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.data.Site;
import com.dortedex.lib.remoteaccess.async.ErrorListener;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

class SiteSyncSitesUpdater {
    private final SiteSyncClient siteSyncClient;
    private final Executor callbackExecutor;

    interface SiteSyncSitesUpdaterListener extends ErrorListener {
        void onAllSitesUpdatedRemote();
    }

    /**
     * Defaults to a new client and the UI thread executor for listener calls.
     */
    SiteSyncSitesUpdater() {
        this(new SiteSyncClient(), Task.UI_THREAD_EXECUTOR);
    }

    SiteSyncSitesUpdater(SiteSyncClient siteSyncClient, Executor callbackExecutor) {
        this.siteSyncClient = siteSyncClient;
        this.callbackExecutor = callbackExecutor;
    }

    /**
     * Cancellation only gates the listener calls; updates already running continue and still save
     * their results.
     */
    void updateSitesAsync(final SiteSyncSitesUpdaterListener listener, final TaskCancellation cancellation) {
        getSitesToUpdateAsync()
                .onSuccessTask(
                        new Continuation<List<Site>, Task<Void>>() {
                            @Override
                            public Task<Void> then(Task<List<Site>> task) {
                                return updateSitesAsync(task.getResult());
                            }
                        }
                )
                .onSuccess(
                        new Continuation<Void, Void>() {
                            @Override
                            public Void then(Task<Void> task) {
                                if (!cancellation.isCancelled()) {
                                    listener.onAllSitesUpdatedRemote();
                                }

                                return null;
                            }
                        },
                        callbackExecutor)
                .continueWith(
                        new Continuation<Void, Void>() {
                            @Override
                            public Void then(Task<Void> task) {
                                // Any single failed update faults the whole whenAll, so onError
                                // fires even when other sites were saved.
                                if (!cancellation.isCancelled() && task.isFaulted()) {
                                    listener.onError();
                                }

                                return null;
                            }
                        },
                        callbackExecutor);
    }

    private Task<List<Site>> getSitesToUpdateAsync() {
        return Task.callInBackground(
                new Callable<List<Site>>() {
                    @Override
                    public List<Site> call() {
                        return Site.getSitesToBeUpdated();
                    }
                }
        );
    }

    private Task<Void> updateSitesAsync(List<Site> sitesToUpdate) {
        List<Task<Void>> updateTasks = new ArrayList<>();

        for (Site next : sitesToUpdate) {
            updateTasks.add(updateSiteAsync(next));
        }

        // An empty list completes immediately and leads to onAllSitesUpdatedRemote.
        return Task.whenAll(updateTasks);
    }

    private Task<Void> updateSiteAsync(final Site site) {
        return Task.callInBackground(
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        // The remote update returns the site's new version; if it throws, nothing
                        // is saved locally and this site's task faults.
                        int newVersion = siteSyncClient.updateSite(null, site);

                        Site.SyncStatus syncStatus = Site.SyncStatus.IN_SYNC;
                        // A fresh Site is built with the same content provider id, site id and
                        // name, the returned version and IN_SYNC status.
                        Site updatedSite = new Site(site.getContentProviderId(),
                                site.getSiteId(),
                                site.getName(),
                                newVersion,
                                syncStatus);
                        // The camera count is not a constructor argument, so it is copied over
                        // before saving.
                        updatedSite.setCameraCount(site.getCameraCount());
                        updatedSite.save();

                        return null;
                    }
                }
        );
    }
}
