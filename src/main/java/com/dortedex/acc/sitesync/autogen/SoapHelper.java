package com.dortedex.acc.sitesync.autogen;

import java.util.Map;

/**
 * Small lookups used by the envelope.
 */
public class SoapHelper {

    /**
     * Returns the first key whose value equals value, or null when there is none. The envelope uses
     * it to find the "namespace^^name" key of a generated class.
     */
    public static <T, E> T getKeyByValue(Map<T, E> map, E value) {
        for (Map.Entry<T, E> entry : map.entrySet()) {
            if (value == null ? entry.getValue() == null : value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }
}
