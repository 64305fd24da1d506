/*
 * Pins server TLS certificates by keeping one process-wide set of accepted fingerprint strings.
 * Values are added through addTrustedCertificate, and checkServerTrusted later accepts a presented
 * chain only if one of its certificates' fingerprints is in that set.
 */
package com.dortedex.acc.https;

import com.dortedex.acc.sitesync.rest.autogen.model.Certificate;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.turn.tls.CertificateValidator;

import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.X509TrustManager;

public class AccTrustManager implements X509TrustManager {
    /**
     * Holds the strings returned by Certificate.getPublicKey; nothing here removes entries, and
     * lookups compare them with fingerprints computed from presented certificates.
     */
    private final Set<String> trustedCerts = new HashSet<>();

    private AccTrustManager() {}

    public static AccTrustManager getInstance() {
        return AccTrustManagerSingleton.INSTANCE;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
        // Not required
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
        X509Certificate trustedCert = null;

        // One match anywhere in the chain is enough; null entries are skipped and the loop
        // continues after a match, logging each certificate that does not match.
        for (X509Certificate certificate : x509Certificates) {
            if (certificate != null) {
                String fingerprint;

                try {
                    fingerprint = CertificateValidator.getFingerprint(certificate);
                } catch (NoSuchAlgorithmException e) {
                    // A missing digest algorithm becomes a CertificateException, so the check
                    // fails rather than accepting the chain.
                    throw new CertificateException("Error with server certificate algorithm: " + e.getMessage());
                }

                if (trustedCerts.contains(fingerprint)) {
                    trustedCert = certificate;
                } else {
                    AxisLog.d("Certificate fingerprint not locally found");
                }
            }
        }

        // An empty chain, an all-null chain or a chain with no match all end here and reject the
        // server.
        if (trustedCert == null) {
            throw new CertificateException("No server certificates matched the pinned fingerprint");
        }

        AxisLog.d("Trust established");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[] {};
    }

    /*
     * Accepts public key (that is assumed to be validated before it is added) and saves it in a HashSet
     */
    public void addTrustedCertificate(Certificate certificate) {
        trustedCerts.add(certificate.getPublicKey());
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and class
     * initialization runs only once.
     */
    private static final class AccTrustManagerSingleton {
        static AccTrustManager INSTANCE = new AccTrustManager();
    }
}
