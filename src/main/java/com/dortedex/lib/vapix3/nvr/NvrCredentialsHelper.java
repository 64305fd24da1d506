package com.dortedex.lib.vapix3.nvr;

import java.security.SecureRandom;

/**
 * Makes the random user name and password a camera uses for its network share on the recorder.
 */
public final class NvrCredentialsHelper {
    private static final String USERNAME_PREFIX = "acc";
    private static final int USERNAME_RANDOM_LENGTH = 9;
    private static final int PASSWORD_LENGTH = 20;
    private static final String LOWER_AND_DIGITS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final String LETTERS_AND_DIGITS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + LOWER_AND_DIGITS;
    private static final SecureRandom RANDOM = new SecureRandom();

    private NvrCredentialsHelper() {
    }

    /**
     * "acc" and 9 random lower-case letters or digits, e.g. "acc4k2x9q0mz".
     */
    public static String generateUsername() {
        return USERNAME_PREFIX + random(LOWER_AND_DIGITS, USERNAME_RANDOM_LENGTH);
    }

    /**
     * 20 random letters and digits.
     */
    public static String generatePassword() {
        return random(LETTERS_AND_DIGITS, PASSWORD_LENGTH);
    }

    private static String random(String alphabet, int length) {
        StringBuilder text = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            text.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return text.toString();
    }
}
