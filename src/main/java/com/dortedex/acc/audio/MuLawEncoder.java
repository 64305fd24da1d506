/*
 * Converts 16-bit PCM samples to 8-bit mu-law codes, one byte per sample. Each sample is looked up
 * in a 65536-entry table that the static initializer fills once.
 */
package com.dortedex.acc.audio;

/**
 * Encodes an array of shorts to an array of mu-law bytes.
 */
class MuLawEncoder {

    private static final int BIAS = 132;
    private static final int MAX = 32635;

    private static byte[] lookupTable = new byte[65536];

    static {
        for (int i = Short.MIN_VALUE; i <= Short.MAX_VALUE; i++) {
            // The & 0xFFFF mask maps negative shorts to the upper half of the table, so -1 lands
            // at index 65535.
            lookupTable[i & 0xFFFF] = encodePcmToMuLaw(i);
        }
    }

    static byte[] encode(short[] input) {
        byte[] output = new byte[input.length];
        for (int i = 0; i < input.length; i++) {
            output[i] = encode(input[i]);
        }
        return output;
    }

    private static byte encode(short input) {
        return lookupTable[input & 0xFFFF];
    }

    private static byte encodePcmToMuLaw(int number) {
        int sign = (0x8000 & number) >> 8;
        if (sign != 0) {
            number = -number;
        }
        // Clipping to MAX and adding BIAS keeps the value between 132 and 32767, so
        // getPcmExponent's scan always stops on a set bit. For 1000 the value is 1132, whose
        // highest set bit is 0x400, giving exponent 3. The mantissa is (1132 >> 6) & 0x0F = 1, and
        // the code is ~0x31 = 0xCE.
        number = Math.min ( MAX, number ) +  BIAS;

	    /* Get the Exponent. */
	    int exponent = getPcmExponent(number);
	    /* Get the Mantissa. */
        int mantissa = getMantissa(number, exponent);
        /* Put Exponent and Mantissa together */
        byte mulaw_number = assembleMulaw(sign, exponent, mantissa);
        return mulaw_number == 0 ? 2 : mulaw_number;
    }

    private MuLawEncoder() {}

    private static byte assembleMulaw(int sign, int exponent, int mantissa) {
        return (byte) ~(byte)( sign | (exponent << 4 ) | mantissa);
    }

    private static int getMantissa(int number, int exponent) {
        return (number >> (exponent + 3 ) & 0x0F);
    }

    private static int getPcmExponent(int number) {
        int exponent = 7;
        for (int index = 0x4000; ( number & index) == 0; exponent--, index >>= 1) { /* EMPTY */}
            return exponent;
    }
}
