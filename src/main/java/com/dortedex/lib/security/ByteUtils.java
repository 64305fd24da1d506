package com.dortedex.lib.security;

/**
 * Byte conversions.
 */
public final class ByteUtils {
    private ByteUtils() {
    }

    /**
     * "0aff" gives {0x0a, (byte) 0xff}. The text must have an even length of hex digits.
     */
    public static byte[] hexStringToByteArray(String hex) {
        int length = hex.length();
        if (length % 2 != 0) {
            throw new IllegalArgumentException("Odd length hex string: " + hex);
        }
        byte[] bytes = new byte[length / 2];
        for (int i = 0; i < length; i += 2) {
            bytes[i / 2] = (byte) Integer.parseInt(hex.substring(i, i + 2), 16);
        }
        return bytes;
    }
}
