package com.dortedex.acc.configuration.tv;

import com.dortedex.acc.configuration.discovery.BonjourDiscovery;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.InetAddress;

/**
 * The TV face's network for every test and the start runner (robolectric.properties): its only
 * address is loopback, as in the README's network namespace, so its camera browse stays on 127.0.0.1.
 */
@Implements(value = BonjourDiscovery.class, isInAndroidSdk = false)
public class LoopbackTvNetwork {
    @Implementation
    protected InetAddress getInetAddress() {
        return InetAddress.getLoopbackAddress();
    }
}
