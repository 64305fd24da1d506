/*
 * Maps the device parameter "Brand.ProdType" to a ProductType by case-sensitive substring checks.
 * Callers request the names in PRODUCT_TYPE_PARAMETERS and pass the resulting map to
 * parseProductType. The exclusion words are checked before the camera-family words, so a value
 * that contains both kinds is reported as unsupported.
 */
package com.dortedex.acc.device.producttype;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ProductTypeParser {

    private static final String PARAM_PROD_TYPE = "Brand.ProdType";

    private static final String PROD_TYPE_VALUE_SPEAKER = "Speaker";
    private static final String PROD_TYPE_VALUE_SWITCH = "Switch";
    private static final String PROD_TYPE_VALUE_PACS = "PACS";

    private static final String PROD_TYPE_VALUE_CAMERA = "Camera";
    private static final String PROD_TYPE_VALUE_VIDEO_ENCODER = "Video Encoder";
    private static final String PROD_TYPE_VALUE_DOOR_STATION = "Door Station";
    private static final String PROD_TYPE_VALUE_INTERCOM = "Intercom";

    /**
     * Parameter names a caller must fetch so that parseProductType finds its key; the set is
     * wrapped unmodifiable because it is shared static state.
     */
    public static final Set<String> PRODUCT_TYPE_PARAMETERS;
    static {
        Set<String> set = new HashSet<>();
        set.add(PARAM_PROD_TYPE);
        PRODUCT_TYPE_PARAMETERS = Collections.unmodifiableSet(set);
    }

    private ProductTypeParser() {}

    /**
     * The first matching word wins, and contains matches anywhere in the string: "Network Camera"
     * gives CAMERA, "Camera Speaker" gives UNSUPPORTED, and a missing or empty value gives
     * UNSUPPORTED.
     */
    public static ProductType parseProductType(Map<String, String> parameters) {
        String prodTypeString = parameters.get(PARAM_PROD_TYPE);

        // Is the prod type missing or does it contain unsupported product categories?
        if (TextUtils.isEmpty(prodTypeString) || prodTypeString.contains(PROD_TYPE_VALUE_SPEAKER)
                || prodTypeString.contains(PROD_TYPE_VALUE_SWITCH)
                || prodTypeString.contains(PROD_TYPE_VALUE_PACS)) {
            // Product type string is missing or contains unsupported product type category.
            // Consider as unsupported and return early.
            return ProductType.UNSUPPORTED;
        }

        // Does the prod type contain camera categories?
        if (prodTypeString.contains(PROD_TYPE_VALUE_CAMERA)) {
            return ProductType.CAMERA;
        } else if (prodTypeString.contains(PROD_TYPE_VALUE_VIDEO_ENCODER)) {
            return ProductType.VIDEO_ENCODER;
        } else if (prodTypeString.contains(PROD_TYPE_VALUE_DOOR_STATION)) {
            return ProductType.DOOR_STATION;
        } else if (prodTypeString.contains(PROD_TYPE_VALUE_INTERCOM)) {
            return ProductType.INTERCOM;
        } else {
            // A non-empty value that contains none of the known words is UNKNOWN, which is kept
            // distinct from UNSUPPORTED.
            return ProductType.UNKNOWN;
        }
    }

}
