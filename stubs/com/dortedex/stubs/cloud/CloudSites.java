/*
 * Stand-in for the cloud's site repository (the cloud is an outside service), written for this
 * project's tests and runs.
 */
package com.dortedex.stubs.cloud;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The sites the cloud keeps for its one account: what the SOAP service is given and the REST API
 * answers. Ids are numbers given in turn; every change raises the site's version.
 */
public class CloudSites {
    /** Fault codes of the SOAP site service (GeneralError.ErrorCode). */
    public static final int ERROR_INVALID_REQUEST = 1;
    public static final int ERROR_NO_SUCH_SITE = 2;
    public static final int ERROR_VERSION_CONFLICT = 3;

    private final Map<Long, Site> sites = new LinkedHashMap<>();
    private long nextId = 1001;

    /** One video source of a camera on a site. */
    public static class Camera {
        public String serialNumber;
        public int videoSource;
        public String name;
        public String manualAddress;
        public int manualPort;
        public Integer httpsPort;
        public final List<DeviceLink> deviceLinks = new ArrayList<>();

        public Camera(String serialNumber, int videoSource, String name, String manualAddress, int manualPort) {
            this.serialNumber = serialNumber;
            this.videoSource = videoSource;
            this.name = name;
            this.manualAddress = manualAddress;
            this.manualPort = manualPort;
        }

        public Camera link(String nonCameraDeviceSerialNumber, String type, String info) {
            deviceLinks.add(new DeviceLink(nonCameraDeviceSerialNumber, type, info));
            return this;
        }
    }

    /** How a video source is reached through a device that is no camera (type "Tunnel"). */
    public static class DeviceLink {
        public final String nonCameraDeviceSerialNumber;
        public final String type;
        public final String info;

        public DeviceLink(String nonCameraDeviceSerialNumber, String type, String info) {
            this.nonCameraDeviceSerialNumber = nonCameraDeviceSerialNumber;
            this.type = type;
            this.info = info;
        }
    }

    /** A recorder, gateway or other device of a site that is no camera. */
    public static class NonCameraDevice {
        public final String serialNumber;
        public final String name;
        public final String type;
        public final String productAddress;
        public final int httpPort;
        public final int httpsPort;

        public NonCameraDevice(String serialNumber, String name, String type, String productAddress, int httpPort,
                               int httpsPort) {
            this.serialNumber = serialNumber;
            this.name = name;
            this.type = type;
            this.productAddress = productAddress;
            this.httpPort = httpPort;
            this.httpsPort = httpsPort;
        }
    }

    public static class Site {
        public final long id;
        public String name;
        public int version;
        public List<Camera> cameras = new ArrayList<>();
        public final List<NonCameraDevice> nonCameraDevices = new ArrayList<>();
        /** Device serial number to the fingerprint of its HTTPS certificate. */
        public final Map<String, String> certificates = new LinkedHashMap<>();

        Site(long id, String name, int version) {
            this.id = id;
            this.name = name;
            this.version = version;
        }
    }

    /** A refused request, answered as a SOAP fault with a GeneralError. */
    public static class SiteFault extends Exception {
        public final int code;

        SiteFault(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public synchronized Site add(String name, Camera... cameras) {
        Site site = new Site(nextId++, name, 1);
        site.cameras.addAll(Arrays.asList(cameras));
        sites.put(site.id, site);
        return site;
    }

    public synchronized Site get(long id) {
        return sites.get(id);
    }

    public synchronized Site find(String name) {
        for (Site site : sites.values()) {
            if (site.name.equals(name)) {
                return site;
            }
        }
        return null;
    }

    public synchronized List<Site> all() {
        return new ArrayList<>(sites.values());
    }

    /**
     * A change made on the cloud side (another phone, the web): raises the version.
     */
    public synchronized void changed(Site site) {
        site.version++;
    }

    synchronized Site addFromService(String name, List<Camera> cameras) throws SiteFault {
        if (name == null || name.trim().isEmpty()) {
            throw new SiteFault(ERROR_INVALID_REQUEST, "A site needs a name");
        }
        return add(name, cameras.toArray(new Camera[0]));
    }

    /**
     * Replaces name and cameras when the version given is the site's; gives the new version.
     */
    synchronized int replace(String id, Integer version, String name, List<Camera> cameras) throws SiteFault {
        Site site = existing(id, version);
        if (name == null || name.trim().isEmpty()) {
            throw new SiteFault(ERROR_INVALID_REQUEST, "A site needs a name");
        }
        site.name = name;
        site.cameras = new ArrayList<>(cameras);
        return ++site.version;
    }

    synchronized void remove(String id, Integer version) throws SiteFault {
        sites.remove(existing(id, version).id);
    }

    synchronized Site existing(String id, Integer version) throws SiteFault {
        Site site;
        try {
            site = id == null ? null : sites.get(Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            site = null;
        }
        if (site == null) {
            throw new SiteFault(ERROR_NO_SUCH_SITE, "No site with id " + id);
        }
        if (version != null && version != site.version) {
            throw new SiteFault(ERROR_VERSION_CONFLICT,
                    "Site " + id + " is at version " + site.version + ", not " + version);
        }
        return site;
    }
}
