package com.dortedex.lib.vapix3.configuration;

import com.dortedex.lib.vapix3.VapixDevice;

import java.net.URL;

/**
 * Rewrites each VAPIX request URL for its device before the connection is opened.
 */
public interface VapixUrlConfiguration {
    URL configureUrl(URL url, VapixDevice device);
}
