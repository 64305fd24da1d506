package com.dortedex.lib.vapix3.configuration;

import javax.net.ssl.X509TrustManager;

/**
 * Settings shared by every VAPIX client: the URL rewriting, the connection set-up and the trust
 * manager for HTTPS. Each getter returns null until its setter has run, meaning "none".
 */
public final class VapixGlobalConfig {
    private static volatile VapixUrlConfiguration urlConfiguration;
    private static volatile VapixConnectionConfiguration connectionConfiguration;
    private static volatile X509TrustManager trustManager;

    private VapixGlobalConfig() {
    }

    public static void setUrlConfiguration(VapixUrlConfiguration configuration) {
        urlConfiguration = configuration;
    }

    public static VapixUrlConfiguration getUrlConfiguration() {
        return urlConfiguration;
    }

    public static void setConnectionConfiguration(VapixConnectionConfiguration configuration) {
        connectionConfiguration = configuration;
    }

    public static VapixConnectionConfiguration getConnectionConfiguration() {
        return connectionConfiguration;
    }

    public static void setTrustManagerInstance(X509TrustManager trustManagerInstance) {
        trustManager = trustManagerInstance;
    }

    public static X509TrustManager getTrustManagerInstance() {
        return trustManager;
    }
}
