package com.dortedex.lib.vapix3.configuration;

import bolts.CancellationToken;

import com.dortedex.lib.vapix3.VapixDevice;

import java.net.HttpURLConnection;

/**
 * Adjusts each VAPIX connection (headers, proxying) before its request is sent.
 */
public interface VapixConnectionConfiguration {
    void customConfiguration(HttpURLConnection connection, VapixDevice device, CancellationToken cancellationToken);
}
