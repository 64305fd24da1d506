package com.dortedex.acc.helpers;

import com.dortedex.acc.data.MyAxisCamera;

import java.util.Iterator;
import java.util.Locale;

/**
 * The cameras' serial numbers in upper case, as mDNS discovery keys them by MAC address.
 */
public class MacIterator implements Iterator<String> {
    private final Iterator<MyAxisCamera> cameras;

    public MacIterator(Iterable<MyAxisCamera> cameras) {
        this.cameras = cameras.iterator();
    }

    @Override
    public boolean hasNext() {
        return cameras.hasNext();
    }

    @Override
    public String next() {
        return cameras.next().getSerialNumber().toUpperCase(Locale.US);
    }
}
