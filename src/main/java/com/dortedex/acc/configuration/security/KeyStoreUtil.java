/*
 * Keeps one RSA key pair in the Android Keystore under a fixed alias and uses it to encrypt and
 * decrypt strings. The static createKeys generates the pair. The instance methods then open the
 * keystore afresh on each call, fetch the private key or the certificate's public key, and run an
 * RSA/ECB/PKCS1 cipher. Encryption turns UTF-8 text into Base64, and decryption turns that Base64
 * back into text. The checked exceptions caught here are logged or printed and become a null
 * result, so callers must check for null.
 */
package com.dortedex.acc.configuration.security;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.dortedex.lib.log.AxisLog;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

public class KeyStoreUtil {

    private static final String ANDROID_KEYSTORE_PROVIDER = "AndroidKeyStore";
    private static final String KEYSTORE_ALIAS = "CompanionTv";
    private static final String CIPHER_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    /**
     * Years between the certificate's start and end dates; with a start of now, the self-signed
     * certificate lasts 20 years.
     */
    private static final int VALIDITY_RANGE = 20;

    /**
     * Generates a 2048-bit RSA pair inside the Android Keystore provider, where it stays under
     * KEYSTORE_ALIAS. The returned pair is discarded, and later calls find the keys by alias.
     * Returns true only if generation finished without one of the caught exceptions.
     */
    public static boolean createKeys() {
        boolean createdSuccessfully = false;

        Calendar startDate = new GregorianCalendar();
        Calendar endDate = new GregorianCalendar();
        endDate.add(Calendar.YEAR, VALIDITY_RANGE);
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, ANDROID_KEYSTORE_PROVIDER);
            // The block mode and padding set here must match CIPHER_TRANSFORMATION, because a
            // keystore key can only be used with the modes it was created for.
            kpg.initialize(new KeyGenParameterSpec.Builder(KEYSTORE_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .setCertificateNotBefore(startDate.getTime())
                    .setCertificateNotAfter(endDate.getTime())
                    .setCertificateSerialNumber(BigInteger.valueOf(System.currentTimeMillis()))
                    .setCertificateSubject(new X500Principal("CN=" + KEYSTORE_ALIAS))
                    .setKeySize(2048).build());
            kpg.generateKeyPair();
            createdSuccessfully = true;
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | NoSuchProviderException e) {
            AxisLog.exception(e);
        }
        return createdSuccessfully;
    }

    /**
     * Opens the Android Keystore; load(null) must run before any entry can be read. Returns null
     * when opening fails.
     */
    private KeyStore getKeyStore() {
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance(ANDROID_KEYSTORE_PROVIDER);
            keyStore.load(null);
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
            AxisLog.exception(e);
            return null;
        }
        return keyStore;
    }

    private PrivateKey getPrivateKey() {
        PrivateKey privateKey = null;
        KeyStore keyStore = getKeyStore();
        if (keyStore != null) {
            try {
                // Looks up the alias with no protection parameter; a missing entry leaves the
                // result null.
                KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(KEYSTORE_ALIAS, null);
                if (privateKeyEntry != null) {
                    privateKey = privateKeyEntry.getPrivateKey();
                }
            } catch (NoSuchAlgorithmException | KeyStoreException | UnrecoverableEntryException e) {
                AxisLog.exception(e);
            }
        }
        return privateKey;
    }

    private PublicKey getPublicKey() {
        PublicKey publicKey = null;
        try {
            KeyStore keyStore = getKeyStore();
            if (keyStore != null) {
                // The public key comes from the certificate stored with the key pair, so it is
                // null until createKeys has succeeded.
                java.security.cert.Certificate certificate = keyStore.getCertificate(KEYSTORE_ALIAS);
                if (certificate != null) {
                    publicKey = certificate.getPublicKey();
                }
            }
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        return publicKey;
    }

    /**
     * Reverses encryptData: it Base64-decodes the input, decrypts it with the private key and
     * builds a String from the plain bytes. Returns null on any caught cipher error, for example
     * BadPaddingException when the data was encrypted under a different key.
     */
    public String decryptData(String data) {
        String result = null;
        Cipher cipher;
        try {
            cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getPrivateKey());

            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            result = new String(cipher.doFinal(bytes));
        } catch (BadPaddingException | InvalidKeyException | NoSuchPaddingException | IllegalBlockSizeException | NoSuchAlgorithmException e) {
            AxisLog.exception(e);
        }
        return result;
    }

    public String encryptData(String data) {
        String result = null;
        Cipher cipher;
        try {
            cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getPublicKey());

            // With PKCS#1 padding, a 2048-bit key accepts at most 245 input bytes (256 minus 11).
            // Longer UTF-8 text fails with IllegalBlockSizeException, and the method returns null.
            byte[] bytes = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            // Base64.DEFAULT inserts line breaks into long output, and the Base64.decode in
            // decryptData accepts them.
            result = Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (BadPaddingException | InvalidKeyException | NoSuchPaddingException | IllegalBlockSizeException | NoSuchAlgorithmException e) {
            AxisLog.exception(e);
        }
        return result;
    }

    /**
     * Returns the encoded public key as Base64, or null when no key pair exists in the keystore.
     */
    public String getPublicKeyAsString() {
        String result = null;
        Key key = getPublicKey();
        if (key != null) {
            result = Base64.encodeToString(key.getEncoded(), Base64.DEFAULT);
        }
        return result;
    }
}
