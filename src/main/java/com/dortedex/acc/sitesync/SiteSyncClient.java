package com.dortedex.acc.sitesync;

import com.dortedex.acc.accws.AccWsServerResponseException;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.sitesync.autogen.SoapAddedSite;
import com.dortedex.acc.sitesync.autogen.SoapArrayOfCamera;
import com.dortedex.acc.sitesync.autogen.SoapCamera;
import com.dortedex.acc.sitesync.autogen.SoapIServiceEvents;
import com.dortedex.acc.sitesync.autogen.SoapSite;
import com.dortedex.acc.sitesync.rest.autogen.model.SiteCollection;
import com.dortedex.acc.sitesync.rest.autogen.model.SiteDetailResponse;
import com.dortedex.lib.log.AxisLog;

import java.util.Collection;

/**
 * This class provides the necessary functionality to perform the REST and SOAP calls to the site sync service.
 */
class SiteSyncClient {

    private final SiteSyncRestClient siteSyncRestClient;

    SiteSyncClient() {
        // The default builds its own REST client; the other constructor accepts one from outside.
        this(new SiteSyncRestClient());
    }

    SiteSyncClient(SiteSyncRestClient siteSyncRestClient) {
        this.siteSyncRestClient = siteSyncRestClient;
    }

    /**
     * Returns the user's sites from the site sync service.
     */
    SiteCollection getSites() throws SiteSyncException {
        return siteSyncRestClient.getSites();
    }

    /**
     * Get the details for a given site id.
     * @param siteId The id of the site the information should be retrieved from.
     * @return Site information.
     */
    SiteDetailResponse getSite(String siteId) throws SiteSyncException {
        return siteSyncRestClient.getSiteDetails(siteId);
    }

    /**
     * Add site to MyAxis.
     *
     * @param siteName Name of the added site
     * @param cameras Cameras to add to the site
     * @return The id and version of the added site. See {@link AddedSite} for more information.
     */
    AddedSite addSite(String siteName, Collection<MyAxisCamera> cameras) throws Exception {
        AxisLog.d("Add site: " + siteName + " to MyAxis.");
        // Unlike removeSite and updateSite, no events handler is passed to the site service here.
        return toAddedSite(new SiteSyncServiceFactory()
                .getDefaultSiteService(null)
                .AddSite(siteName, toSoapArrayOfCameras(cameras)));
    }

    /**
     * Remove site from MyAxis.
     *
     * @param siteService Events handler passed to the site service.
     * @param siteId The id of the site to remove
     * @param version Site version to remove.
     */
    void removeSite(SoapIServiceEvents siteService, String siteId, int version) throws Exception {
        new SiteSyncServiceFactory()
                .getDefaultSiteService(siteService)
                .RemoveSite(siteId, version);
        // Logged only after RemoveSite returns without throwing.
        AxisLog.d("Remove site: " + siteId + " from MyAxis.");
    }

    /**
     * Update a site in MyAxis.
     *
     * @param siteService Events handler passed to the site service.
     * @param updatedSite The updated site
     * @return The site version returned by the service.
     */
    int updateSite(SoapIServiceEvents siteService, Site updatedSite) throws Exception {
        // The returned version comes from ReplaceSite, not from updatedSite.getVersion().
        final int newVersion = new SiteSyncServiceFactory()
                .getDefaultSiteService(siteService)
                .ReplaceSite(toSoapSite(updatedSite));
        AxisLog.d("Updated site: " + updatedSite.getSiteId() + " to MyAxis.");
        return newVersion;
    }

    private AddedSite toAddedSite(SoapAddedSite addedSite) throws AccWsServerResponseException {
        // Version is boxed, and unboxing null into the int constructor would throw
        // NullPointerException. The id is not checked and may be null.
        if (addedSite.Version == null) {
            throw new AccWsServerResponseException("Version should not be null");
        }
        return new AddedSite(addedSite.Id, addedSite.Version);
    }

    private SoapArrayOfCamera toSoapArrayOfCameras(Collection<MyAxisCamera> cameras) {
        // Camera order follows the collection's iteration; an empty collection gives an empty
        // array.
        SoapArrayOfCamera soapCameras = new SoapArrayOfCamera();
        for (MyAxisCamera cam: cameras) {
            soapCameras.add(toSoapCamera(cam));
        }
        return soapCameras;
    }

    private SoapCamera toSoapCamera(MyAxisCamera cam) {
        SoapCamera soapCamera = new SoapCamera();
        soapCamera.Name = cam.getName();
        soapCamera.SerialNumber = cam.getSerialNumber();
        soapCamera.VideoSource = cam.getVideoSource();
        soapCamera.ManualAddress = cam.getManualAddress();
        soapCamera.ManualPort = cam.getManualPort();
        return soapCamera;
    }

    private SoapSite toSoapSite(Site updatedSite) {
        SoapSite soapSite = new SoapSite();
        soapSite.Name = updatedSite.getName();
        soapSite.Id = updatedSite.getSiteId();
        // The version sent is the local site's current one.
        soapSite.Version = updatedSite.getVersion();
        // Cameras are read from the local store by the site's content provider id, not taken from
        // updatedSite itself.
        soapSite.Cameras = toSoapArrayOfCameras(MyAxisCamera.getAll(updatedSite.getContentProviderId()));
        return soapSite;
    }
}
