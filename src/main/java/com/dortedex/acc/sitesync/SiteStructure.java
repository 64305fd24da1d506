/*
 * Immutable bundle of one site with its cameras, non-camera devices, device links and
 * certificates, as gathered by a per-site download and merged by the sync manager. The constructor
 * wraps each list in an unmodifiable view, so callers can only read through the getters, while
 * later changes to the passed lists still show through. getSiteDevices combines both device kinds
 * into one list.
 */
package com.dortedex.acc.sitesync;

import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.NonCameraDevice;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.data.SiteDevice;
import com.dortedex.acc.sitesync.rest.autogen.model.Certificate;
import com.dortedex.acc.sitesync.rest.autogen.model.DeviceLink;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Data holding class containing data for a site. This means a site with all
 * the cameras, non camera devices, device links and certificates.
 */
public class SiteStructure {

    private final Site site;
    private final List<MyAxisCamera> cameras;
    private final List<NonCameraDevice> nonCameraDevices;
    private final List<DeviceLink> deviceLinks;
    private final List<com.dortedex.acc.sitesync.rest.autogen.model.Certificate> certificates;

    public SiteStructure(Site site, List<MyAxisCamera> cameras, List<NonCameraDevice> nonCameraDevices, List<DeviceLink> deviceLinks, List<com.dortedex.acc.sitesync.rest.autogen.model.Certificate> certificates) {
        this.site = site;
        // Collections.unmodifiableList throws on a null list, so each of the four lists must be
        // non-null, even if empty.
        this.cameras = Collections.unmodifiableList(cameras);
        this.nonCameraDevices = Collections.unmodifiableList(nonCameraDevices);
        this.deviceLinks = Collections.unmodifiableList(deviceLinks);
        this.certificates = Collections.unmodifiableList(certificates);
    }

    public Site getSite() {
        return site;
    }

    public List<MyAxisCamera> getCameras() {
        return cameras;
    }

    public List<NonCameraDevice> getNonCameraDevices() {
        return nonCameraDevices;
    }

    public List<DeviceLink> getDeviceLinks() {
        return deviceLinks;
    }

    public List<Certificate> getCertificates() {
        return certificates;
    }

    /**
     * Returns a new mutable list on each call, cameras first, then non-camera devices; for example
     * 2 cameras and 1 other device give 3 entries in that order.
     */
    public List<SiteDevice> getSiteDevices() {
        List<SiteDevice> devices = new ArrayList<>();
        devices.addAll(cameras);
        devices.addAll(nonCameraDevices);
        return devices;
    }
}
