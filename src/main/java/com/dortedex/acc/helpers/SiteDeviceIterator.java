package com.dortedex.acc.helpers;

import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.NonCameraDevice;
import com.dortedex.acc.data.SiteDevice;
import com.dortedex.acc.sitesync.SiteStructure;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The serial numbers, in upper case, of every device of the given sites: cameras and the other
 * devices, as mDNS discovery keys them by MAC address.
 */
public class SiteDeviceIterator implements Iterator<String> {
    private final Iterator<SiteDevice> devices;

    public SiteDeviceIterator(List<SiteStructure> sites) {
        List<SiteDevice> all = new ArrayList<>();
        for (SiteStructure site : sites) {
            all.addAll(site.getSiteDevices());
        }
        devices = all.iterator();
    }

    public SiteDeviceIterator(List<MyAxisCamera> cameras, List<NonCameraDevice> nonCameraDevices) {
        List<SiteDevice> all = new ArrayList<SiteDevice>(cameras);
        all.addAll(nonCameraDevices);
        devices = all.iterator();
    }

    @Override
    public boolean hasNext() {
        return devices.hasNext();
    }

    @Override
    public String next() {
        return devices.next().getSerialNumber().toUpperCase(Locale.US);
    }
}
