/*
 * Brings the locally stored sites, cameras, non-camera devices, certificates and device links in
 * line with data received from a remote side. The database work runs in IO-dispatched coroutines,
 * and an optional listener is told about completion on the main thread. Before cameras and
 * non-camera devices are saved, their address and port are overwritten with the BonjourDiscovery
 * values when their serial number has been discovered. Each async entry point logs a failure
 * through its exception handler, and in that case the listener is not called.
 */
package com.dortedex.acc.sitesync

import com.dortedex.acc.AccApplication
import com.dortedex.acc.data.MyAxisCamera
import com.dortedex.acc.data.NonCameraDevice
import com.dortedex.acc.data.Site
import com.dortedex.acc.database.DevicePublicKeyDatabaseWriter
import com.dortedex.acc.database.NonCameraDeviceDatabaseReader
import com.dortedex.acc.database.NonCameraDeviceDatabaseWriter
import com.dortedex.acc.database.VideoSourceLinkDatabaseWriter
import com.dortedex.acc.discovery.jmdns.BonjourDiscovery
import com.dortedex.acc.https.DeviceHttpsCache
import com.dortedex.acc.sitesync.rest.autogen.model.Certificate
import com.dortedex.acc.sitesync.rest.autogen.model.DeviceLink
import com.dortedex.lib.log.AxisLog
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import kotlin.coroutines.CoroutineContext

class SiteSyncDbTask: CoroutineScope {
    /**
     * This getter builds a fresh SupervisorJob on every access, so each launch from this class
     * runs under its own parent job and a failure in one does not cancel the others.
     */
    override val coroutineContext: CoroutineContext
        get() = SupervisorJob() + Dispatchers.IO

    fun updateSitesAsync(
        updatedSiteCamerasMap: Map<Site, List<MyAxisCamera>>,
        updatedSiteNonCameraDevices: List<NonCameraDevice>,
        updatedDeviceLinks: List<DeviceLink>?,
        updatedCertificates: List<Certificate>,
        listener: DbSitesSyncListener?
    ) {
        // The steps run strictly in sequence inside one coroutine. If any step throws, the later
        // steps are skipped, the listener is never called, and only a log line is written.
        launch(CoroutineExceptionHandler { _, throwable ->
            AxisLog.e("Error occurred due to: $throwable")
        }) {
            updateSites(updatedSiteCamerasMap)
            replaceNonCameraDevices(updatedSiteNonCameraDevices)
            replaceCertificates(updatedCertificates)
            updateDeviceLinks(updatedDeviceLinks)
            // The callback is moved to the main dispatcher after all database work is done. A null
            // listener simply means nobody is notified.
            withContext(Dispatchers.Main) { listener?.onSitesUpdatedInDb() }
        }
    }

    /**
     * Sites and cameras will be updated regardless of cameras version number higher or lower than the local version.
     */
    fun updateAllSitesAsync(listener: DbSitesSyncListener?) {
        // This rewrites every camera on all sites and every non-camera device from their own
        // stored rows. The only data that changes is the discovered address and port, plus the
        // certificate sync done per camera.
        launch(CoroutineExceptionHandler { _, throwable ->
            AxisLog.e("Error occurred due to: $throwable")
        }) {
            AxisLog.d("Update all sites in content provider")
            updateAllSites()
            withContext(Dispatchers.Main) { listener?.onAllSitesUpdatedInDb() }
        }
    }

    /**
     * This only reads: it maps each site from Site.getSitesToSync to its cameras and passes the
     * map to the listener on the main thread.
     */
    fun getSitesToAddAsync(listener: DbSitesSyncListener?){
        launch(CoroutineExceptionHandler { _, throwable ->
            AxisLog.e("Error occurred due to: $throwable")
        }) {
            val sitesMap = HashMap<Site, List<MyAxisCamera>>()
            val sitesToSync = Site.getSitesToSync()
            for (site in sitesToSync) {
                val cameras = MyAxisCamera.getAll(site)
                sitesMap[site] = cameras
            }
            withContext(Dispatchers.Main) { listener?.onSitesToAddToDbFetched(sitesMap) }
        }
    }

    /**
     * This runs synchronously on the caller's thread, unlike the async methods, so it should not
     * be called from the main thread if the database calls block.
     */
    fun updateSite(siteId: String?) {
        val siteCameras = MyAxisCamera.getAll(siteId)
        updateCameras(siteCameras)
    }

    /**
     * Addresses are patched before saving so the stored rows carry the discovered address and
     * port. The HTTPS certificate sync is requested once per serial number in the list.
     */
    fun updateCameras(cameras: List<MyAxisCamera>) {
        updateCamerasWithDiscoveredAddress(cameras)
        cameras.forEach { camera -> DeviceHttpsCache.getInstance()
            .syncHttpsCertificate(camera.serialNumber) }
        MyAxisCamera.save(cameras)
    }

    private fun updateSites(updatedSiteCamerasMap: Map<Site, List<MyAxisCamera>>) {
        updateSiteAndMyAxisCamera(updatedSiteCamerasMap)
    }

    /**
     * Removed sites are deleted and clashing local names are fixed before the per-site loop, so
     * the loop only saves remote data.
     */
    private fun updateSiteAndMyAxisCamera(updatedSiteCamerasMap: Map<Site, List<MyAxisCamera>>) {
        val updatedSites = updatedSiteCamerasMap.keys

        deleteSitesNoLongerExistingRemote(updatedSites)
        updateNotSyncedSiteNames(updatedSites)

        for ((site, siteCameras) in updatedSiteCamerasMap) {
            val localSite = Site.getFromSiteId(site.siteId)
            // A site with no local copy is always saved. With local version 3, a remote version of
            // 3 is skipped, while a remote version of 4 saves the site and replaces its cameras.
            if (localSite != null
                && localSite.version >= site.version
            ) {
                // Remote site VERSION is lower or equal to the local site version,
                // lets not update the site data
                continue
            }

            // Remote site VERSION is higher than the local site version,
            // lets update the site data as well as its cameras data
            site.save()
            val contentId = site.contentProviderId
            replaceMyAxisCameras(siteCameras, contentId)
        }
    }

    /**
     * Replaces cameras for a site by deleting the old cameras and saving the new.
     * @param siteCameras the cameras to replace and save.
     * @param contentId the content ID of the site.
     */
    private fun replaceMyAxisCameras(siteCameras: List<MyAxisCamera>, contentId: String) {
        // Deleting first means cameras that are no longer in the remote list for this site
        // disappear. An empty list leaves the site with no cameras.
        MyAxisCamera.deleteAll(contentId)
        updateCamerasWithDiscoveredAddress(siteCameras)
        MyAxisCamera.save(siteCameras)
    }

    /**
     * Deletes all existing non-camera devices and replaces with new ones.
     */
    private fun replaceNonCameraDevices(nonCameraDevices: List<NonCameraDevice>) {
        // The table is cleared before inserting, so passing an empty list removes every stored
        // non-camera device.
        val writer = NonCameraDeviceDatabaseWriter(AccApplication.getContext().contentResolver)
        writer.deleteAll()
        updateNonCameraDevicesWithDiscoveredAddresses(nonCameraDevices)
        writer.insert(nonCameraDevices)
    }

    private fun replaceCertificates(certificates: List<Certificate?>) {
        // As with devices, everything is deleted and then rewritten, so an empty list clears all
        // stored public keys.
        val writer = DevicePublicKeyDatabaseWriter(AccApplication.getContext().contentResolver)
        writer.deleteAll()
        writer.insert(certificates)
    }

    /**
     * Deletes all existing device links and replaces with new ones.
     */
    private fun updateDeviceLinks(deviceLinks: List<DeviceLink>?) {
        // A null list keeps the current links, while an empty list deletes them all, because
        // deleteAll runs and nothing is inserted.
        if (deviceLinks == null) {
            // No links received, keep the existing ones instead of deleting them
            return
        }

        val linkWriter = VideoSourceLinkDatabaseWriter(AccApplication.getContext().contentResolver)
        linkWriter.deleteAll()
        linkWriter.insert(deviceLinks)
    }

    /**
     * Local sites from Site.getAccWsSites whose siteId matches none of the remote sites are
     * collected and deleted. The method returns whatever count Site.deleteSitesBySiteId reports.
     */
    private fun deleteSitesNoLongerExistingRemote(remoteSites: Set<Site>) : Int {
        val localSites = Site.getAccWsSites()
        val sitesToBeRemoved = ArrayList<Site>()
        for (localSite in localSites) {
            val existsRemote = isSiteInList(localSite, remoteSites)
            if (!existsRemote) {
                sitesToBeRemoved.add(localSite)
            }
        }
        return Site.deleteSitesBySiteId(sitesToBeRemoved)
    }

    /**
     * Matching is by siteId only, not by Site equality, using a linear scan, so the caller's cost
     * grows with local sites times remote sites.
     */
    private fun isSiteInList(site: Site, sites: Collection<Site>) : Boolean {
        for (currentSite in sites) {
            if (currentSite.siteId == site.siteId) {
                return true
            }
        }

        return false
    }

    private fun updateNotSyncedSiteNames(updatedSites: Collection<Site>) {
        // Do not update already syncd sites since names should be coming from remote side
        val sitesToSync = Site.getSitesToSync()
        // The set starts with the remote site names and grows as local sites are checked. For
        // example, with remote "Office" and two local sites both named "Office", the first is
        // renamed via createValidSiteName with the set passed in. The second still clashes with
        // "Office" and is renamed against the larger set.
        val currentSiteNames = SiteNameCreator.getSiteNames(updatedSites)

        for (siteToSync in sitesToSync) {
            val siteName = siteToSync.name
            if (currentSiteNames.contains(siteName)) {
                val validSiteName =
                    SiteNameCreator.createValidSiteName(siteName, currentSiteNames)
                siteToSync.setSiteName(validSiteName)
                siteToSync.save()
            }

            // The name read after any rename is added, so every later local site is also checked
            // against it.
            currentSiteNames.add(siteToSync.name)
        }
    }

    private fun updateAllSites() {
        // All cameras go through updateCameras without any version check, unlike the path through
        // updateSites.
        val updatedCameras = MyAxisCamera.getAllOnAllSites()
        updateCameras(updatedCameras)

        val nonCameraDeviceReader = NonCameraDeviceDatabaseReader(AccApplication.getContext().contentResolver)
        val updatedNonCameraDevices = nonCameraDeviceReader.allNonCameraDevices
        // The devices just read are fed back through replaceNonCameraDevices, which deletes them
        // and reinserts them with discovered addresses applied.
        replaceNonCameraDevices(updatedNonCameraDevices)
    }

    /**
     * Updates the cameras with the address and port discovered via Bonjour, if the camera has been discovered.
     * @param cameras the cameras to update.
     */
    private fun updateCamerasWithDiscoveredAddress(cameras: List<MyAxisCamera>) {
        for (camera in cameras) {
            val serialNumber = camera.serialNumber
            // The camera lookup uses the serial number exactly as stored.
            if (BonjourDiscovery.exists(serialNumber)) {
                AxisLog.d(
                    "old camera address=" + camera.localAddress +
                            ", new camera address=" + BonjourDiscovery.getAddress(serialNumber)
                )
                camera.localAddress = BonjourDiscovery.getAddress(serialNumber)


                AxisLog.d(
                    "old camera port=" + camera.localPort +
                            ", new camera port=" + BonjourDiscovery.getPort(serialNumber)
                )
                camera.localPort = BonjourDiscovery.getPort(serialNumber)
            }
        }
    }

    /**
     * Updates the non-camera devices with the address and port discovered via Bonjour, if the device has been discovered.
     * @param nonCameraDevices the devices to update.
     */
    private fun updateNonCameraDevicesWithDiscoveredAddresses(nonCameraDevices: List<NonCameraDevice>) {
        for (nonCameraDevice in nonCameraDevices) {
            val serialNumber = nonCameraDevice.serialNumber
            // The existence check uses the serial uppercased with Locale.US, so the result does
            // not depend on the device's default locale.
            val serial = serialNumber.uppercase(Locale.US)
            if (BonjourDiscovery.exists(serial)) {
                AxisLog.d(
                    "Updating non-camera device ($serialNumber) address, old address:" +
                            "${nonCameraDevice.productAddress}, new address=${BonjourDiscovery.getAddress(serialNumber)}"
                )
                nonCameraDevice.productAddress = BonjourDiscovery.getAddress(serialNumber)

                AxisLog.d(
                    "Updating non-camera device ($serialNumber) port, old port:" +
                            "${nonCameraDevice.httpPort}, new port=${BonjourDiscovery.getPort(serialNumber)}"
                )
                nonCameraDevice.httpPort = BonjourDiscovery.getPort(serialNumber)

            }
        }
    }
}
