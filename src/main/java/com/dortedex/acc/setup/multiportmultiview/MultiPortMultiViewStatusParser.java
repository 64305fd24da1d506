package com.dortedex.acc.setup.multiportmultiview;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Parses device parameters for multiple port and multiple view detection.
 */
public class MultiPortMultiViewStatusParser {

    /**
     * "Image.*.Enabled" is a wildcard that asks for the enabled flag of every view in one request.
     */
    public static final Set<String> MULTI_PORT_MULTI_VIEW_PARAMETERS;

    static {
        Set<String> set = new HashSet<>();
        set.add("ImageSource.NbrOfSources");            // For multi port detection
        set.add("Properties.Image.NbrOfViews");         // For multi view detection
        set.add("Image.*.Enabled");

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
        int portAndViewBitmask = 0;

        try {
            // Used to detect if device comes with multiple views
            if (parameters.containsKey("Properties.Image.NbrOfViews")) {
                // A missing key skips view detection; a key with a null or non-numeric value makes
                // parseInt throw, which is rethrown below.
                int nbrOfViews = Integer.parseInt(parameters.get("Properties.Image.NbrOfViews"));

                // Detect how many views exist and if they are enabled
                int enabledViews = 1;   // The first view is always counted as enabled and not checked
                // Checks views I1 to I(n-1); a count of 0, 1 or a negative number skips the loop.
                // Example: NbrOfViews=3 with only Image.I2.Enabled=yes gives 2 enabled views, so
                // multi view.
                for (int i = 1; i < nbrOfViews; i++) {
                    // Locale.US keeps the index in ASCII digits so the key matches the device
                    // parameter name.
                    String viewEnabled = parameters.get(String.format(Locale.US, "Image.I%d.Enabled", i));
                    // Case-insensitive; a missing flag counts as disabled.
                    if ("yes".equalsIgnoreCase(viewEnabled)) {
                        enabledViews++;
                    }
                }

                // Found multiple views if there is more than one enabled view
                if (enabledViews > 1) {
                    AxisLog.v("Device is multi view (" + enabledViews + " enabled views)");
                    // Plain assignment is enough because the mask is still 0 here.
                    portAndViewBitmask = MultiPortMultiViewStatus.BITMASK_MULTIPLE_VIEW;
                }
            }

            // Used to detect if device comes with multiple ports
            if ((portAndViewBitmask & MultiPortMultiViewStatus.BITMASK_MULTIPLE_VIEW) != 0) {
                // Multiple view implies multiple ports
                AxisLog.v("Device is multi port (multi view implies multi port)");
                // Setting the port bit here also keeps the view bit from appearing alone, which
                // fromBitmask would reject.
                portAndViewBitmask |= MultiPortMultiViewStatus.BITMASK_MULTIPLE_PORT;
            } else if (parameters.containsKey("ImageSource.NbrOfSources")) {
                // Need number of available sources
                int nbrOfSources = Integer.parseInt(parameters.get("ImageSource.NbrOfSources"));
                if (nbrOfSources > 1) {
                    // Source count greater than 1 indicate multiple ports
                    AxisLog.v("Device is multi port (" + nbrOfSources + " video sources)");
                    portAndViewBitmask |= MultiPortMultiViewStatus.BITMASK_MULTIPLE_PORT;
                }
            }
        } catch (NumberFormatException nfe) {
            // A count that is not a number is reported as an invalid device response.
            throw new InvalidServerResponseVapixException(nfe);
        }

        // At this point the bitmask should have the correct bits set for port and view status
        return MultiPortMultiViewStatus.fromBitmask(portAndViewBitmask);
    }
}
