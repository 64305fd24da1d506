package com.dortedex.lib.vapix3.event;

import com.dortedex.lib.vapix3.VapixSoapClient;

/**
 * The namespaces event topics live in, with the prefix topic expressions write them with.
 */
public enum Namespace {
    ONVIF("tns1", VapixSoapClient.ONVIF_TOPICS_NAMESPACE),
    AXIS("tnsaxis", VapixSoapClient.AXIS_TOPICS_NAMESPACE);

    private final String prefix;
    private final String uri;

    Namespace(String prefix, String uri) {
        this.prefix = prefix;
        this.uri = uri;
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * The namespace with this URI, or null for any other.
     */
    public static Namespace fromUri(String uri) {
        for (Namespace namespace : values()) {
            if (namespace.uri.equals(uri)) {
                return namespace;
            }
        }
        return null;
    }
}
