/*
 * Runs a site sync by chaining asynchronous steps through its own callbacks. A run starts
 * discovery and downloads the site list; a full sync first resolves site resource URLs, retrying
 * other hosts on failure. It then fetches the blob and, in parallel, each site's devices, and both
 * kinds of result meet in tryUpdateSitesAsync, which runs the database update once everything has
 * arrived and the discovery timeout has passed. A finished database update leads to adding,
 * deleting and then updating sites remotely before the listener is told. Any failure switches to
 * handleSyncError, which rebuilds the database from local devices and then reports the error.
 */
package com.dortedex.acc.sitesync;

import android.app.Activity;
import android.os.Handler;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.NonCameraDevice;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.database.NonCameraDeviceDatabaseReader;
import com.dortedex.acc.database.VideoSourceLinkDatabaseReader;
import com.dortedex.acc.discovery.jmdns.BonjourDiscovery;
import com.dortedex.acc.helpers.SiteDeviceIterator;
import com.dortedex.acc.sitesync.rest.autogen.model.Certificate;
import com.dortedex.acc.sitesync.rest.autogen.model.DeviceLink;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.RemoteAccessManager;
import com.dortedex.lib.remoteaccess.accws.AccWsClient;
import com.dortedex.lib.remoteaccess.accws.helpers.SiteResourcesUrlHelper;
import com.dortedex.lib.remoteaccess.accws.interfaces.GetBlobListener;
import com.dortedex.lib.remoteaccess.accws.interfaces.SiteResourcesUrlListener;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages syncing of the remote sites. Controls the flow of discovering, fetching, parsing and
 * updating all of the sites.
 */
public class RemoteSitesManager implements SiteSyncDevicesDownloader.SiteSyncDevicesDownloaderListener, DbSitesSyncListener, GetBlobListener,
        SiteSyncSitesUploader.SiteSyncSitesUploaderListener, SiteSyncSitesDeleter.SiteSyncSitesDeleterListener,
        SiteSyncSitesUpdater.SiteSyncSitesUpdaterListener {

    /**
     * Used as the public key when tunnel link info cannot be parsed, so the isEmpty check in
     * extractCertificatesFromDeviceLinks skips that link.
     */
    private static final String EMPTY_VALUE = "";

    // Single thread, so that sync runs are started one after another
    private static ExecutorService syncExecutor = Executors.newSingleThreadExecutor();

    /**
     * Created anew on each full sync when the site list arrives; its remaining host count decides
     * between retrying and falling back on error.
     */
    private SiteResourcesUrlHelper siteResourcesUrlHelper;
    /**
     * May be null, so every callback to it is guarded by a null check.
     */
    private GetRemoteSitesListener<? extends Activity> listener;
    private TaskCancellation cancellation;
    /**
     * Guards updatedSitesList, isGetBlobDone and hasUpdateSitesBeenCalled, which are touched from
     * separate download callbacks.
     */
    private final Object updateSitesLock = new Object();
    /**
     * Counts device downloads that finished before cancellation, and is compared with nbrOfSites
     * to decide when the update may start.
     */
    private AtomicInteger nbrOfSitesDownloaded = new AtomicInteger();
    private List<SiteStructure> updatedSitesList = new ArrayList<>();
    private boolean isGetBlobDone = false;
    /**
     * Once set, no further callback can start a second database update for this manager.
     */
    private boolean hasUpdateSitesBeenCalled = false;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the manager, so
     * delayed discovery rechecks are posted to that thread.
     */
    private Handler handler = new Handler();
    /**
     * Holds an unmodifiable view of the last downloaded site list; getBlobAndSitesAsync starts one
     * device download per entry.
     */
    private List<Site> siteInfos = new ArrayList<>();
    /**
     * Expected number of device download callbacks for the current run.
     */
    private int nbrOfSites;
    /**
     * Set by handleSyncError so that further error callbacks do not start the fallback again, and
     * cleared once the fallback database update ends.
     */
    private boolean error;
    /**
     * True for syncSitesAsync and false for getAllSitesAsync; it decides whether resource URLs are
     * resolved before downloading.
     */
    private boolean isSyncingSites;

    /**
     * Instantiates the manager with a {@link GetRemoteSitesListener} to notify about the result,
     * and the {@link TaskCancellation} to abandon the job if needed.
     */
    public RemoteSitesManager(GetRemoteSitesListener<? extends Activity> listener, TaskCancellation cancellation) {
        this.listener = listener;
        this.cancellation = cancellation;
    }

    private SiteResourcesUrlListener siteResourcesUrlListener = new SiteResourcesUrlListener() {
        @Override
        public void onSiteResourcesUrlsDone() {
            getBlobAndSitesAsync();
        }

        @Override
        public void onError() {
            // Tries the next host while any remain; only after all hosts have failed does the run
            // fall back to local data.
            if (siteResourcesUrlHelper.getNbrOfHostsLeft() > 0) {
                siteResourcesUrlHelper.getSiteResourcesUrlAsync();
            } else {
                handleSyncError();
            }
        }
    };

    private SiteSyncSitesDownloader.SiteSyncSitesDownloaderListener sitesDownloaderListener = new SiteSyncSitesDownloader.SiteSyncSitesDownloaderListener() {
        @Override
        public void onAllSitesDownloaded(List<Site> sites) {
            siteInfos = Collections.unmodifiableList(sites);
            nbrOfSites = sites.size();
            // A full sync resolves resource URLs before fetching; a plain fetch goes directly to
            // the blob and device downloads.
            if (isSyncingSites) {
                // The same anonymous listener is passed for both parameters, so success and
                // failure both come back to it.
                siteResourcesUrlHelper = new SiteResourcesUrlHelper(siteResourcesUrlListener, siteResourcesUrlListener, cancellation);
                siteResourcesUrlHelper.getSiteResourcesUrlAsync();
            } else {
                getBlobAndSitesAsync();
            }
        }

        @Override
        public void onError() {
            handleSyncError();
        }
    };

    @Override
    public void onAllSiteDevicesDownloaded(SiteStructure siteStructure) {
        // The structure is stored even for a cancelled run, but the counter below is not
        // incremented, so the count never reaches nbrOfSites and no update starts.
        synchronized (updateSitesLock) {
            updatedSitesList.add(siteStructure);
        }
        if (cancellation.isCancelled()) {
            return;
        }
        // Atomic because device downloads for different sites can finish concurrently.
        nbrOfSitesDownloaded.incrementAndGet();
        tryUpdateSitesAsync();
    }

    @Override
    public void onGetBlobDone() {
        if (cancellation.isCancelled()) {
            return;
        }
        // Setting the flag and checking the condition under one lock means only one of two racing
        // callbacks can see the condition become true.
        synchronized (updateSitesLock) {
            isGetBlobDone = true;
            tryUpdateSitesAsync();
        }
    }

    @Override
    public void onError() {
        // Only the first error of a run is handled; later ones are dropped until
        // onAllSitesUpdatedInDb clears the flag.
        if (!error) {
            handleSyncError();
        }
    }

    /**
     * Is called when the sites have been updated in the database.
     */
    @Override
    public void onSitesUpdatedInDb() {
        // Starts the remote half of the chain: sites to add are loaded first, then uploaded,
        // deleted and updated, each step starting the next through its callback.
        new SiteSyncDbTask().getSitesToAddAsync(this);
    }

    @Override
    public void onSitesToAddToDbFetched(Map<Site, List<MyAxisCamera>> siteToAddList) {
        new SiteSyncSitesUploader().addSitesAsync(siteToAddList, this, cancellation);
    }

    @Override
    public void onAllSitesAddedRemote() {
        new SiteSyncSitesDeleter().deleteSitesAsync(this, cancellation);
    }

    @Override
    public void onAllSitesDeletedRemote() {
        new SiteSyncSitesUpdater().updateSitesAsync(this, cancellation);
    }

    @Override
    public void onAllSitesUpdatedRemote() {
        // Final success step of the chain, reached only after the remote updates have finished.
        if (listener != null) {
            listener.onAllSitesDone();
        }
    }

    @Override
    public void onAllSitesUpdatedInDb() {
        // The error is reported only after the fallback database update has finished, and the flag
        // is reset so a later run can report again.
        if (error) {
            if (listener != null) {
                listener.onError();
            }
        }
        error = false;
    }

    /**
     * Unlike syncSitesAsync, this starts directly on the calling thread, outside the executor, and
     * skips URL resolution.
     */
    public void getAllSitesAsync() {
        isSyncingSites = false;
        BonjourDiscovery.start(cancellation);
        new SiteSyncSitesDownloader(sitesDownloaderListener, cancellation).getSitesAsync();
    }

    /**
     * Fetches all the sites from the sync back end.
     */
    public void syncSitesAsync() {
        syncExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // The flag is set inside the task, so it reflects the run that is starting on the
                // executor thread.
                isSyncingSites = true;
                BonjourDiscovery.start(cancellation);
                new SiteSyncSitesDownloader(sitesDownloaderListener, cancellation).getSitesAsync();
            }
        });
    }

    /**
     * Is called whenever the blob or the devices of a site have been downloaded. Makes sure the
     * update is only started once, as soon as the blob and all sites are downloaded.
     */
    private void tryUpdateSitesAsync() {
        synchronized (updateSitesLock) {
            // Example: with 3 sites the update starts only when the third device download has been
            // counted and the blob is done. With 0 sites, the blob callback alone satisfies the
            // condition.
            if ((nbrOfSitesDownloaded.get() == nbrOfSites) && isGetBlobDone && !hasUpdateSitesBeenCalled) {
                final Runnable runner = new Runnable() {
                    @Override
                    public void run() {
                        AxisLog.d("Blob and all sites are downloaded. Update sites in DB and stop discovery!");
                        SiteDeviceIterator siteDeviceIterator = new SiteDeviceIterator(updatedSitesList);
                        long timeoutLeft = BonjourDiscovery.timeout(siteDeviceIterator);
                        // While discovery still has time left, the same runnable is reposted after
                        // a recheck delay instead of blocking, and the update waits until the
                        // timeout has passed.
                        if (timeoutLeft > 0) {
                            handler.postDelayed(this, BonjourDiscovery.timeoutRecheck(timeoutLeft));
                            return;
                        }
                        BonjourDiscovery.stop();
                        // Flattens all collected structures into one site-to-camera map plus
                        // merged lists of non-camera devices, links and certificates, and calls
                        // back onSitesUpdatedInDb when done.
                        new SiteSyncDbTask().updateSitesAsync(toSiteCameraMap(updatedSitesList),
                                getAllNonCameraDevices(updatedSitesList), getAllDeviceLinks(updatedSitesList),
                                getAllCertificates(updatedSitesList), RemoteSitesManager.this);
                    }
                };
                // The first attempt runs synchronously under the lock, while rechecks come from
                // the handler outside it. The flag is set before it, so reposted runs and later
                // callers start no second update.
                hasUpdateSitesBeenCalled = true;
                runner.run();
            }
        }
    }

    /**
     * Blob fetch and device downloads run in parallel; each completion reports back through
     * onGetBlobDone or onAllSiteDevicesDownloaded.
     */
    private void getBlobAndSitesAsync() {
        // Start thread to get blob
        new AccWsClient(RemoteAccessManager.getOauthHeaderHelper()).getBlobAsync(this, this, cancellation);
        // Start threads to get site info for the devices
        for (Site siteInfo : siteInfos) {
            new SiteSyncDevicesDownloader(this, cancellation, siteInfo).getSiteDevicesAsync();
        }
    }

    private void handleSyncError() {
        error = true;
        // Uses the devices already stored locally, because the remote data of this run cannot be
        // relied on after a failure.
        final List<NonCameraDevice> allNonCameraDevices = new NonCameraDeviceDatabaseReader(AccApplication.getContext().getContentResolver()).getAllNonCameraDevices();
        final List<MyAxisCamera> allMyAxisCameras = MyAxisCamera.getAllOnAllSites();
        final Runnable runner = new Runnable() {
            @Override
            public void run() {
                SiteDeviceIterator siteDeviceIterator = new SiteDeviceIterator(allMyAxisCameras, allNonCameraDevices);
                long timeoutLeft = BonjourDiscovery.timeout(siteDeviceIterator);
                if (timeoutLeft > 0) {
                    handler.postDelayed(this, BonjourDiscovery.timeoutRecheck(timeoutLeft));
                    return;
                }
                BonjourDiscovery.stop();
                new SiteSyncDbTask().updateAllSitesAsync(RemoteSitesManager.this);
            }
        };
        // The first check runs on the thread that reported the error; only rechecks go through the
        // handler.
        runner.run();
    }

    private Map<Site, List<MyAxisCamera>> toSiteCameraMap(List<SiteStructure> sitesStructureList) {
        // A site appearing in two structures keeps only the last one's cameras, since put replaces
        // by Site equality.
        Map<Site, List<MyAxisCamera>> map = new HashMap<>();

        for (SiteStructure siteStructure : sitesStructureList) {
            map.put(siteStructure.getSite(),siteStructure.getCameras());
        }

        return map;
    }

    private List<NonCameraDevice> getAllNonCameraDevices(List<SiteStructure> sitesStructureList) {
        // The set drops devices that are equal across sites, and the resulting list has no defined
        // order.
        Set<NonCameraDevice> set = new HashSet<>();

        for (SiteStructure siteStructure : sitesStructureList) {
            set.addAll(siteStructure.getNonCameraDevices());
        }

        return new ArrayList<>(set);
    }

    private List<DeviceLink> getAllDeviceLinks(List<SiteStructure> siteStructureList) {
        Set<DeviceLink> set = new HashSet<>();

        for (SiteStructure siteStructure : siteStructureList) {
            set.addAll(siteStructure.getDeviceLinks());
        }

        return new ArrayList<>(set);
    }

    private List<com.dortedex.acc.sitesync.rest.autogen.model.Certificate> getAllCertificates(List<SiteStructure> siteStructureList) {
        Set<com.dortedex.acc.sitesync.rest.autogen.model.Certificate> set = new HashSet<>();

        for (SiteStructure siteStructure : siteStructureList) {
            // Certificates listed for the site and those derived from its tunnel links are merged,
            // so equal entries appear once.
            set.addAll(siteStructure.getCertificates());
            set.addAll(extractCertificatesFromDeviceLinks(siteStructure.getDeviceLinks()));
        }

        return new ArrayList<>(set);
    }

    private Set<com.dortedex.acc.sitesync.rest.autogen.model.Certificate> extractCertificatesFromDeviceLinks(List<DeviceLink> deviceLinks) {
        Set<com.dortedex.acc.sitesync.rest.autogen.model.Certificate> set = new HashSet<>();

        for (DeviceLink l : deviceLinks) {
            // Only links whose type equals the Tunnel constant's name are read; other link types
            // add nothing.
            if (l.getType().equals(VideoSourceLinkDatabaseReader.DeviceLinkType.Tunnel.name())) {
                final String deviceLinkInfo = l.getInfo();
                String publicKey = deviceLinkInfo;

                try {
                    // Example: info {"PublicKey":"abc"} gives a certificate pairing the link's
                    // device serial number with "abc"; info that is not JSON, or lacks the key,
                    // makes getString throw.
                    publicKey = new JSONObject(deviceLinkInfo).getString("PublicKey");
                } catch (JSONException e) {
                    AxisLog.e("Faulty deviceLinkInfo for type Tunnel: " + deviceLinkInfo);
                    publicKey = EMPTY_VALUE;
                }

                if (!publicKey.isEmpty()) {
                    set.add(new com.dortedex.acc.sitesync.rest.autogen.model.Certificate()
                            .serialNumber(l.getNonCameraDeviceSerialNumber())
                            .publicKey(publicKey));
                }
            }
        }

        return set;
    }
}
