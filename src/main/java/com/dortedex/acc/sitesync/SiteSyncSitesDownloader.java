/*
 * Fetches the list of sites from the site sync service and converts it to local Site objects for
 * the listener. getSitesAsync chains a blocking getSites call on a background thread, a conversion
 * step that drops sites missing an id, name or version, and a delivery step on callbackExecutor.
 * Cancellation is checked before conversion and again before delivery; any exception skips the
 * success steps and ends in continueWith, which logs it and calls onError unless cancelled.
 */
package com.dortedex.acc.sitesync;

import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.data.Site;
import com.dortedex.acc.sitesync.rest.autogen.model.SiteCollection;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.ErrorListener;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

class SiteSyncSitesDownloader {
    private final SiteSyncClient siteSyncClient;
    private final Executor callbackExecutor;
    private final TaskCancellation cancellation;
    private final SiteSyncSitesDownloaderListener listener;

    interface SiteSyncSitesDownloaderListener extends ErrorListener {
        void onAllSitesDownloaded(List<Site> sites);
    }

    /**
     * Uses a new client and the UI thread executor, so listener methods run on the main thread.
     */
    SiteSyncSitesDownloader(SiteSyncSitesDownloaderListener listener, TaskCancellation cancellation) {
        this(new SiteSyncClient(), Task.UI_THREAD_EXECUTOR, listener, cancellation);
    }

    SiteSyncSitesDownloader(SiteSyncClient siteSyncClient, Executor callbackExecutor, SiteSyncSitesDownloaderListener listener, TaskCancellation cancellation) {
        this.siteSyncClient = siteSyncClient;
        this.callbackExecutor = callbackExecutor;
        this.listener = listener;
        this.cancellation = cancellation;
    }

    void getSitesAsync() {
        AxisLog.d("Get sites from remote");
        Task
                .callInBackground(new Callable<SiteCollection>() {
                    @Override
                    public SiteCollection call() throws SiteSyncException {
                        return siteSyncClient.getSites();
                    }
                })
                .onSuccess(new Continuation<SiteCollection, List<Site>>() {
                    @Override
                    public List<Site> then(Task<SiteCollection> task) {
                        // Runs on the fetch's thread, not on callbackExecutor; the null returned
                        // on cancellation is paired with the cancellation check in the next step.
                        if (cancellation.isCancelled()) {
                            return null;
                        }

                        SiteCollection siteCollection = task.getResult();
                        List<com.dortedex.acc.sitesync.rest.autogen.model.Site> remoteSites = siteCollection.getSiteList();
                        // A null list is counted as 0 sites and becomes an empty list in
                        // toAccSites.
                        int numberOfSites = remoteSites == null ? 0 : remoteSites.size();

                        AxisLog.d("Sites("+numberOfSites+") successfully downloaded");
                        return toAccSites(remoteSites);
                    }
                })
                .onSuccess(new Continuation<List<Site>, Void>() {
                    @Override
                    public Void then(Task<List<Site>> task) {
                        if (cancellation.isCancelled()) {
                            AxisLog.d("Get sites request was cancelled");
                            return null;
                        }

                        List<Site> fetchedSites = task.getResult();
                        listener.onAllSitesDownloaded(fetchedSites);
                        return null;
                    }
                }, callbackExecutor)
                .continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) {
                        // Cancellation masks faults too, so a fault during a cancelled request is
                        // not reported.
                        if (!cancellation.isCancelled() && task.isFaulted()) {
                            AxisLog.e("Get sites request failed", task.getError());
                            listener.onError();
                        }

                        return null;
                    }
                }, callbackExecutor);
    }

    /**
     * Maps remote sites to local Site objects, keeping their order; a null list gives an immutable
     * empty list. Invalid entries are logged and skipped: of 5 remote sites where one has no name,
     * 4 are returned.
     */
    private List<Site> toAccSites(List<com.dortedex.acc.sitesync.rest.autogen.model.Site> remoteSites) {
        if (remoteSites == null) {
            return Collections.emptyList();
        }

        List<Site> sites = new ArrayList<>();

        for (com.dortedex.acc.sitesync.rest.autogen.model.Site remoteSite : remoteSites) {
            if (isValidSite(remoteSite)) {
                Site site = new Site(remoteSite);
                sites.add(site);
            } else {
                AxisLog.e("Invalid site parameters retrieved from remote: " + remoteSite.toString());
            }
        }

        return sites;
    }

    /**
     * A site counts as valid only when id, name and version are all non-null; no other field is
     * checked.
     */
    private boolean isValidSite(com.dortedex.acc.sitesync.rest.autogen.model.Site remoteSite) {
        return remoteSite.getId() != null &&
                remoteSite.getName() != null &&
                remoteSite.getVersion() != null;
    }
}
