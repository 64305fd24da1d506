/*
 * Extracts the device model name from a parameter map under key brand.prodnbr, which
 * MODEL_NAME_PARAMETERS names as the only parameter to fetch.
 */
package com.dortedex.acc.device.model;

import java.text.ParseException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class ModelNameParser {

    final static String PARAM_MODEL_NAME = "brand.prodnbr";

    public final static Set<String> MODEL_NAME_PARAMETERS = Collections.singleton(PARAM_MODEL_NAME);

    private ModelNameParser() {
    }

    static String parseModelName(Map<String, String> paramMap) throws ParseException {
        String transport = paramMap.get(PARAM_MODEL_NAME);
        // Only a missing key fails; an empty value is returned as it is.
        if (transport == null) {
            throw new ParseException("Failed to parse model name from device", 0);
        }

        return transport;
    }

}
