/*
 * Stand-in for the ksoap2 library (org.ksoap2), written for this project's callers
 * (com.dortedex.acc.sitesync.autogen): only the members they use.
 */
package org.ksoap2.transport;

/**
 * HttpTransportSE to https://host:port/file. The connection is an HttpsURLConnection with the
 * JVM's default SSL settings (trust store, host name check).
 */
public class HttpsTransportSE extends HttpTransportSE {

    public HttpsTransportSE(String host, int port, String file, int timeout) {
        super("https://" + host + ":" + port + file, timeout);
    }
}
