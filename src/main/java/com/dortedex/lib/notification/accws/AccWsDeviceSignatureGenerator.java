/*
 * Signs a device registration with HMAC-SHA1. generate reads four values from a map keyed by the
 * public constants and joins sender, secret and event type into a query-style string. It keys the
 * MAC with bytes derived from nsKeyHash and returns the MAC as single-line Base64.
 * AccWsNotificationClient.registerDevice fills the map and places the result in a Device.
 */
package com.dortedex.lib.notification.accws;

import android.util.Base64;

import com.dortedex.lib.notification.DeviceSignatureGenerator;
import com.dortedex.lib.security.ByteUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Generates device signatures for notification device registration.
 */
class AccWsDeviceSignatureGenerator implements DeviceSignatureGenerator {
    /**
     * Map keys read by generate; callers must use these exact strings, since a missing key makes
     * get return null.
     */
    public static final String NS_KEY_HASH = "nsKeyHash";
    public static final String SENDER_ID = "senderId";
    public static final String SECRET = "secret";
    public static final String EVENT_TYPE = "eventType";

    private static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";


    @Override
    public String generate(Map<String, String> params) {
        String nsKeyHash = params.get(NS_KEY_HASH);
        String senderId = params.get(SENDER_ID);
        String secret = params.get(SECRET);
        String eventType = params.get(EVENT_TYPE);

        // The nsKeyHash text is turned into the raw MAC key bytes by
        // ByteUtils.hexStringToByteArray.
        byte[] nsKeyHashBytes = ByteUtils.hexStringToByteArray(nsKeyHash);
        String body = buildDataString(senderId, secret, eventType);

        byte[] signature;
        try {
            signature = rsaSha1(nsKeyHashBytes, body.getBytes());
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            // Either failure yields null instead of an exception, so the caller receives no
            // signature.
            return null;
        }

        // NO_WRAP keeps the Base64 text on one line with no line terminators.
        return Base64.encodeToString(signature, Base64.NO_WRAP);
    }

    private static String buildDataString(String senderId, String secret, String eventType) {
        // Field order and separators are fixed: "A1", "s" and "E" give
        // "SenderId=A1&Secret=s&EventType=E", and a null value appears as the text "null".
        return "SenderId=" + senderId + "&Secret=" + secret + "&EventType=" + eventType;
    }

    // Computes an HMAC-SHA1 of the data with the given key.
    private static byte[] rsaSha1(byte[] key, byte[] data)
            throws NoSuchAlgorithmException, InvalidKeyException {

        // The key spec and the Mac name the same algorithm, so init accepts the key; doFinal
        // returns the 20-byte tag.
        SecretKeySpec signingKey = new SecretKeySpec(key, HMAC_SHA1_ALGORITHM);
        Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
        mac.init(signingKey);

        return mac.doFinal(data);
    }
}
