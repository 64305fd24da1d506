package com.dortedex.acc.setup.multiportmultiview;

import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Decides from the raw view count alone, without checking whether each view is enabled.
 */
public class MultiPortMultiViewStatusSimplifiedParser {
    public static final Set<String> MULTI_PORT_MULTI_VIEW_PARAMETERS;

    static {
        Set<String> set = new HashSet<>();
        set.add("ImageSource.NbrOfSources");            // For multi port detection
        set.add("Properties.Image.NbrOfViews");         // For multi view detection

        MULTI_PORT_MULTI_VIEW_PARAMETERS = Collections.unmodifiableSet(set);
    }

    /**
     * Parse device params to detect if device has multiple views and ports
     *
     * @param parameters Device parameters to parse
     * @return MultiPortMultiViewStatus Instance with parsed values.
     * @throws InvalidServerResponseVapixException Response from device cannot be parsed
     */
    public static MultiPortMultiViewStatus parseMultiPortMultiViewStatus(Map<String, String> parameters)
            throws InvalidServerResponseVapixException {

        try {
            // Ports are checked first, so more than one source gives MULTI_PORT_NOT_MULTI_VIEW
            // even when the view count is also above 1.
            final boolean hasMultiplePorts = parameters.containsKey("ImageSource.NbrOfSources")
                    && Integer.parseInt(parameters.get("ImageSource.NbrOfSources")) > 1;
            if (hasMultiplePorts) {
                return MultiPortMultiViewStatus.MULTI_PORT_NOT_MULTI_VIEW;
            }

            // A single source with more than one view is reported as both multi port and multi
            // view.
            final boolean hasMultipleViews = parameters.containsKey("Properties.Image.NbrOfViews")
                    && Integer.parseInt(parameters.get("Properties.Image.NbrOfViews")) > 1;
            if (hasMultipleViews) {
                return MultiPortMultiViewStatus.MULTI_PORT_MULTI_VIEW;
            }

        } catch (NumberFormatException e) {
            // A count that is not a number is reported as an invalid device response.
            throw new InvalidServerResponseVapixException(e);
        }

        // Reached when both keys are missing or both counts are 1 or less.
        return MultiPortMultiViewStatus.NOT_MULTI_PORT_NOT_MULTI_VIEW;
    }
}
