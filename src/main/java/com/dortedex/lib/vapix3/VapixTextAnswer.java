package com.dortedex.lib.vapix3;

import java.util.Locale;

/**
 * Checks of the short text answers that VAPIX CGIs give to commands, "OK" on success.
 */
public final class VapixTextAnswer {
    private VapixTextAnswer() {
    }

    /**
     * Throws unless the answer starts with "OK" (any letter case, surrounding space ignored).
     */
    public static void requireOk(String answer, VapixDevice device, String request)
            throws InvalidServerResponseVapixException {
        if (!answer.trim().toUpperCase(Locale.US).startsWith("OK")) {
            throw new InvalidServerResponseVapixException(request + " failed on " + device + ": " + answer.trim());
        }
    }
}
