/*
 * onFinish gets discovery results on timeout, and onStop follows every stop.
 */
package com.dortedex.acc.configuration.discovery;

import java.util.Map;

import javax.jmdns.ServiceInfo;

public interface DiscoveryListener {
    void onFinish(Map<String, ServiceInfo> discoveredDevices);

    void onStop();
}
