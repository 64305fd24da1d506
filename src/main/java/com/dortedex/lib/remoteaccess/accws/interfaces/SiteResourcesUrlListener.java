package com.dortedex.lib.remoteaccess.accws.interfaces;

import com.dortedex.lib.remoteaccess.async.ErrorListener;

/**
 * Told when the site resource URLs are known (SiteResourcesUrlHolder is ready) or could not be
 * had from the host asked.
 */
public interface SiteResourcesUrlListener extends ErrorListener {
    void onSiteResourcesUrlsDone();
}
