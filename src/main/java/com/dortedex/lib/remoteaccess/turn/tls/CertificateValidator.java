/*
 * Turns an X.509 certificate into the fingerprint string used to pin it. The certificate's encoded
 * bytes are hashed with SHA-256, and each digest byte is written as two hex characters.
 */
package com.dortedex.lib.remoteaccess.turn.tls;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

public final class CertificateValidator {
    private static final String FINGERPRINT_ALGORITHM = "SHA-256";
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private CertificateValidator() {
    }

    /**
     * SHA-256 of the DER-encoded certificate as 64 lower-case hex digits without separators, the
     * form that ByteUtils.hexStringToByteArray reads back.
     */
    public static String getFingerprint(X509Certificate certificate) throws NoSuchAlgorithmException, CertificateEncodingException {
        byte[] digest = MessageDigest.getInstance(FINGERPRINT_ALGORITHM).digest(certificate.getEncoded());
        char[] hex = new char[digest.length * 2];
        for (int i = 0; i < digest.length; i++) {
            // Shifting a negative byte sign-extends it, so the mask keeps only the high nibble.
            // Byte 0xAB (-85) >> 4 is -6, and -6 & 0x0f is 10, giving 'a'; the next line gives
            // 'b'.
            hex[i * 2] = HEX_DIGITS[(digest[i] >> 4) & 0x0f];
            hex[i * 2 + 1] = HEX_DIGITS[digest[i] & 0x0f];
        }
        return new String(hex);
    }
}
