package com.dortedex.acc.data;

/**
 * A device that belongs to a site: a camera or a non-camera device such as a recorder.
 */
public interface SiteDevice {
    String getSerialNumber();
}
