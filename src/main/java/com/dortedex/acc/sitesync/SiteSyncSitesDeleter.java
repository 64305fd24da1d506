/*
 * Removes locally marked sites from the site sync service and then from local storage.
 * deleteSitesAsync first loads the sites to be deleted on a background thread, then starts one
 * background delete per site and waits for all of them with Task.whenAll. On completion it calls
 * onAllSitesDeletedRemote, or onError if a step faulted, both on callbackExecutor and both
 * suppressed once cancellation is seen.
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

class SiteSyncSitesDeleter {
    private final SiteSyncClient siteSyncClient;
    private final Executor callbackExecutor;

    interface SiteSyncSitesDeleterListener extends ErrorListener {
        void onAllSitesDeletedRemote();
    }


    /**
     * Defaults to a new client and the UI thread executor for listener calls.
     */
    SiteSyncSitesDeleter() {
        this(new SiteSyncClient(), Task.UI_THREAD_EXECUTOR);
    }

    SiteSyncSitesDeleter(SiteSyncClient siteSyncClient, Executor callbackExecutor) {
        this.siteSyncClient = siteSyncClient;
        this.callbackExecutor = callbackExecutor;
    }

    /**
     * Cancellation is only read in the callbacks: deletes already started are not stopped, they
     * just no longer reach the listener.
     */
    void deleteSitesAsync(final SiteSyncSitesDeleterListener listener, final TaskCancellation cancellation) {
        getSitesToDeleteAsync()
                .onSuccessTask(
                        new Continuation<List<Site>, Task<Void>>() {
                            @Override
                            public Task<Void> then(Task<List<Site>> task) {
                                return deleteSitesAsync(task.getResult());
                            }
                        }
                )
                .onSuccess(
                        new Continuation<Void, Void>() {
                            @Override
                            public Void then(Task<Void> task) {
                                if (!cancellation.isCancelled()) {
                                    listener.onAllSitesDeletedRemote();
                                }

                                return null;
                            }
                        },
                        callbackExecutor)
                .continueWith(
                        new Continuation<Void, Void>() {
                            @Override
                            public Void then(Task<Void> task) {
                                // A single failed site faults the whenAll task, so onError is
                                // reported even if other sites were deleted.
                                if (!cancellation.isCancelled() && task.isFaulted()) {
                                    listener.onError();
                                }

                                return null;
                            }
                        },
                        callbackExecutor);
    }

    private Task<List<Site>> getSitesToDeleteAsync() {
        return Task.callInBackground(
                new Callable<List<Site>>() {
                    @Override
                    public List<Site> call() {
                        return Site.getSitesToBeDeleted();
                    }
                }
        );
    }

    private Task<Void> deleteSitesAsync(List<Site> sitesToDelete) {
        List<Task<Void>> deleteTasks = new ArrayList<>();

        for (Site next : sitesToDelete) {
            deleteTasks.add(deleteSiteAsync(next));
        }

        // Completes when every delete has finished and faults if any faulted; with an empty list
        // it completes at once, which leads to a success callback.
        return Task.whenAll(deleteTasks);
    }

    private Task<Void> deleteSiteAsync(final Site site) {
        return Task.callInBackground(
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        // The local row is deleted only after removeSite returns, so a site whose
                        // remote removal throws keeps its local record.
                        siteSyncClient.removeSite(null, site.getSiteId(), site.getVersion());
                        site.delete();
                        return null;
                    }
                }
        );
    }
}
