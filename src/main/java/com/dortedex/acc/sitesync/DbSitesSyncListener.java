package com.dortedex.acc.sitesync;

import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.Site;

import java.util.List;
import java.util.Map;

/**
 * Told, on the main thread, when a step of SiteSyncDbTask is done.
 */
public interface DbSitesSyncListener {
    void onSitesUpdatedInDb();

    void onAllSitesUpdatedInDb();

    void onSitesToAddToDbFetched(Map<Site, List<MyAxisCamera>> siteToAddList);
}
