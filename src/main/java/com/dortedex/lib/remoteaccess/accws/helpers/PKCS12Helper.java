/*
 * Decodes a Base64 PKCS#12 store, opens it with the given password and keeps the certificate and
 * private key of its first key entry, next to the original text and password.
 */
package com.dortedex.lib.remoteaccess.accws.helpers;

import android.util.Base64;

import com.dortedex.lib.remoteaccess.accws.AccWsException;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * The app's remote access certificate and private key as the cloud hands them out: a PKCS#12
 * key store (Base64) and its password.
 */
public class PKCS12Helper {
    /**
     * Kept as received, next to the certificate and key parsed from it.
     */
    private final String pkcs12Base64;
    private final String password;
    private final X509Certificate certificate;
    private final PrivateKey privateKey;

    public PKCS12Helper(String pkcs12Base64, String password) throws AccWsException {
        this.pkcs12Base64 = pkcs12Base64;
        this.password = password;
        try {
            // A null password opens the store with an empty one.
            char[] secret = password == null ? new char[0] : password.toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(new ByteArrayInputStream(Base64.decode(pkcs12Base64, Base64.DEFAULT)), secret);
            // Takes the first alias, in the store's enumeration order, that holds a key; aliases
            // holding only certificates are skipped.
            for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements(); ) {
                String alias = aliases.nextElement();
                if (keyStore.isKeyEntry(alias)) {
                    certificate = (X509Certificate) keyStore.getCertificate(alias);
                    privateKey = (PrivateKey) keyStore.getKey(alias, secret);
                    return;
                }
            }
        } catch (Exception e) {
            // Bad Base64, a wrong password or a certificate that is not X.509 all end here.
            throw new AccWsException("Unreadable certificate and key: " + e.getMessage(), e);
        }
        // Reached only when the store loads but holds no key entry.
        throw new AccWsException("No key in the certificate and key");
    }

    public String getPkcs12Base64() {
        return pkcs12Base64;
    }

    public String getPassword() {
        return password;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }
}
