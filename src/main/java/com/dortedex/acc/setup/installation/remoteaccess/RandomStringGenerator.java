/*
 * Builds a random string by drawing each character uniformly from the given array using
 * SecureRandom.
 */
package com.dortedex.acc.setup.installation.remoteaccess;

import java.security.SecureRandom;

public class RandomStringGenerator {

    public String generateRandomStringFromChars(char[] validCharacters, int length) {
        StringBuilder sb = new StringBuilder();
        SecureRandom random = new SecureRandom();
        // A zero or negative length yields an empty string; an empty array with positive length
        // makes nextInt throw.
        while (length-- > 0) {
            char c = validCharacters[random.nextInt(validCharacters.length)];
            sb.append(c);
        }
        return sb.toString();
    }

}
