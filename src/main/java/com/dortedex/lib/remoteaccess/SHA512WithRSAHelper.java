package com.dortedex.lib.remoteaccess;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;

/**
 * Signs the app's requests to the cloud with the private key of its remote access certificate
 * (SHA512withRSA).
 */
public class SHA512WithRSAHelper {
    private final PrivateKey privateKey;

    public SHA512WithRSAHelper(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    /**
     * Base64 (no line breaks) of the signature of the text's UTF-8 bytes.
     */
    public String sign(String text) throws GeneralSecurityException {
        Signature signature = Signature.getInstance("SHA512withRSA");
        signature.initSign(privateKey);
        signature.update(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }
}
