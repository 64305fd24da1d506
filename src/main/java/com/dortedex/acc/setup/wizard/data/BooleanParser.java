/*
 * Parses a flag that is true for "yes" or "true" in any letter case, and false for anything else,
 * including null.
 */
package com.dortedex.acc.setup.wizard.data;

class BooleanParser {

    private static final String YES = "yes";

    private BooleanParser() {
    }

    static boolean parseBoolean(String value) {
        return value != null && (YES.equalsIgnoreCase(value) || Boolean.parseBoolean(value));
    }

}
