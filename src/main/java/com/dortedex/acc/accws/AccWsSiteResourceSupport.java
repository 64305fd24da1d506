package com.dortedex.acc.accws;

import com.dortedex.lib.remoteaccess.accws.AccWsNoContactException;
import com.dortedex.lib.remoteaccess.accws.helpers.SiteResourcesUrlHelper;
import com.dortedex.lib.remoteaccess.accws.interfaces.SiteResourcesUrlListener;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import bolts.Task;
import bolts.TaskCompletionSource;

/**
 * Fetches the site resource URLs anew (into SiteResourcesUrlHolder) as a Bolts task, asking the
 * hosts in turn until one answers.
 */
public class AccWsSiteResourceSupport {

    /**
     * Fails with AccWsNoContactException when no host gave the URLs.
     */
    public Task<Void> refreshSiteResourcesAsync() {
        final TaskCompletionSource<Void> result = new TaskCompletionSource<>();
        final SiteResourcesUrlHelper[] helper = new SiteResourcesUrlHelper[1];
        SiteResourcesUrlListener listener = new SiteResourcesUrlListener() {
            @Override
            public void onSiteResourcesUrlsDone() {
                result.trySetResult(null);
            }

            @Override
            public void onError() {
                if (helper[0].getNbrOfHostsLeft() > 0) {
                    helper[0].getSiteResourcesUrlAsync();
                } else {
                    result.trySetError(new AccWsNoContactException("No host gave the site resource URLs"));
                }
            }
        };
        helper[0] = new SiteResourcesUrlHelper(listener, listener, new TaskCancellation());
        helper[0].getSiteResourcesUrlAsync();
        return result.getTask();
    }
}
