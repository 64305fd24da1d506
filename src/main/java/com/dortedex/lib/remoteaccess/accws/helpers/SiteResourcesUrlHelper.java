/*
 * Works through a fixed list of site resource hosts, taken once at construction, asking one host
 * per getSiteResourcesUrlAsync call. Each call claims the next index under the lock, fetches that
 * host's site resources in the background and stores the cloud service and OAuth URLs in
 * SiteResourcesUrlHolder. The outcome goes to the listener or the error listener on the UI thread.
 * After an error, a caller can call again while getNbrOfHostsLeft() is above zero to try the next
 * host.
 */
package com.dortedex.lib.remoteaccess.accws.helpers;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.notification.accws.AccWsNotificationClient;
import com.dortedex.lib.notification.server.generated.model.SiteResources;
import com.dortedex.lib.remoteaccess.RemoteAccessManager;
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder;
import com.dortedex.lib.remoteaccess.accws.interfaces.SiteResourcesUrlListener;
import com.dortedex.lib.remoteaccess.async.ErrorListener;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

/**
 * Asks the site resource hosts (RemoteAccessManager.getSiteResourcesHosts()), one per call and in
 * turn, for the cloud service and OAuth URLs, and puts them in SiteResourcesUrlHolder. The
 * listeners are told on the main thread, and not at all once cancelled.
 */
public class SiteResourcesUrlHelper {
    private final SiteResourcesUrlListener listener;
    private final ErrorListener errorListener;
    private final TaskCancellation cancellation;
    private final String[] hosts;
    /**
     * Index of the next host to ask; it only grows and is guarded by this.
     */
    private int nextHost;

    public SiteResourcesUrlHelper(SiteResourcesUrlListener listener, ErrorListener errorListener,
                                  TaskCancellation cancellation) {
        this.listener = listener;
        this.errorListener = errorListener;
        this.cancellation = cancellation;
        this.hosts = RemoteAccessManager.getSiteResourcesHosts();
    }

    /**
     * The hosts not asked yet.
     */
    public synchronized int getNbrOfHostsLeft() {
        // With two hosts this gives 2 before any call, 1 after the first call and 0 after the
        // second.
        return hosts.length - nextHost;
    }

    /**
     * Asks the next host; with none left, reports an error.
     */
    public void getSiteResourcesUrlAsync() {
        final String host;
        synchronized (this) {
            // Claimed under the lock so two concurrent calls never ask the same host; null once
            // every host has been used.
            host = nextHost < hosts.length ? hosts[nextHost++] : null;
        }
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (host == null) {
                    // Thrown in the background so that the no-host case reaches errorListener by
                    // the same route as a failed request.
                    throw new IllegalStateException("No site resource host left");
                }
                AxisLog.d("Get site resource URLs from " + host);
                SiteResources resources = new AccWsNotificationClient(RemoteAccessManager.getOauthHeaderHelper())
                        .getSiteResources(host);
                // An answer missing either URL counts as a failure and leaves the holder
                // unchanged.
                if (resources == null || resources.getAccws() == null || resources.getOauth() == null) {
                    throw new IllegalStateException("Incomplete site resources from " + host + ": " + resources);
                }
                SiteResourcesUrlHolder.setUrls(resources.getAccws(), resources.getOauth());
                return null;
            }
        }).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                // Checked only when reporting, so a cancelled call may already have set the
                // holder's URLs.
                if (cancellation.isCancelled()) {
                    return null;
                }
                if (task.isFaulted()) {
                    AxisLog.e("Failed to get site resource URLs", task.getError());
                    errorListener.onError();
                } else {
                    listener.onSiteResourcesUrlsDone();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
