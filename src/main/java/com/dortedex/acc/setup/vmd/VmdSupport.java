/*
 * Chooses the best motion-detection type a device supports, either from a parameter map already at
 * hand or by first fetching VMD_TYPE_PARAMETERS through the ParamClient. getBestSupportedVmdType
 * tries VMD3, then VMD2, then PIR, and otherwise answers VMD1. The two VMD checks run only when
 * the embedded development version parameter is present. They compare that version with fixed
 * minimums and look at the multi-port/multi-view status, the multi-configuration flag and the
 * product type.
 */
package com.dortedex.acc.setup.vmd;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatus;
import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatusParser;
import com.dortedex.lib.data.Version;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.util.Collections;
import java.util.HashSet;
import java.util.IllegalFormatException;
import java.util.Map;
import java.util.Set;

public class VmdSupport {
    /**
     * Minimum embedded development versions: 2.11 or later is needed for VMD3 and 1.10 or later
     * for VMD2, so a device reporting 2.0 can reach VMD2 but not VMD3.
     */
    private static final Version MIN_VERSION_VMD3 = new Version(2, 11);
    private static final Version MIN_VERSION_VMD2 = new Version(1, 10);

    private static final String PARAM_PROPERTIES_EMBEDDED_DEVELOPMENT_VERSION = "Properties.EmbeddedDevelopment.Version";
    private static final String PARAM_PIR_SENSOR_SENSITIVITY = "PIRSensor.Sensitivity";
    private static final String PARAM_PROPERTIES_EMBEDDED_DEVELOPMENT_RULE_ENGINE_MULTI_CONFIGURATION
            = "Properties.EmbeddedDevelopment.RuleEngine.MultiConfiguration";
    private static final String PARAM_BRAND_PROD_TYPE = "Brand.ProdType";
    private static final String PARAM_VALUE_YES = "yes";
    private static final String PARAM_VALUE_NETWORK_VIDEO_ENCODER = "Network Video Encoder";
    /**
     * Used with String.matches, so the whole value must be digits: "50" passes, while "" or "-1"
     * do not.
     */
    private static final String ONE_OR_MORE_DIGITS_PATTERN = "\\d+";

    public static final Set<String> VMD_TYPE_PARAMETERS;
    static {
        // Starts from the multi-port/multi-view parameter names so one request fetches everything
        // getBestSupportedVmdType reads; the set is wrapped unmodifiable so callers cannot alter
        // the shared instance.
        final Set<String> vmdTypeParameters = new HashSet<String>(MultiPortMultiViewStatusParser.MULTI_PORT_MULTI_VIEW_PARAMETERS);
        vmdTypeParameters.add(PARAM_BRAND_PROD_TYPE);
        vmdTypeParameters.add(PARAM_PROPERTIES_EMBEDDED_DEVELOPMENT_VERSION);
        vmdTypeParameters.add(PARAM_PIR_SENSOR_SENSITIVITY);
        vmdTypeParameters.add(PARAM_PROPERTIES_EMBEDDED_DEVELOPMENT_RULE_ENGINE_MULTI_CONFIGURATION);
        VMD_TYPE_PARAMETERS = Collections.unmodifiableSet(vmdTypeParameters);
    }

    private ParamClient paramClient;

    /**
     * Creates a new VmdSupport.
     */
    public VmdSupport() {
        this(new ParamClient());
    }

    /**
     * @param paramClient param client instance to use
     */
    public VmdSupport(ParamClient paramClient) {
        this.paramClient = paramClient;
    }

    /**
     * Returns the best supported {@link VmdType} for a video source on a device.
     */
    public Task<VmdType> getBestSupportedVmdTypeAsync(VapixDevice device, CancellationToken ct) {
        // The continuation runs only when the fetch succeeds; a failed or cancelled fetch passes
        // through unchanged, and an exception thrown while choosing the type faults the returned
        // task.
        return paramClient.getParametersAsync(device, ct, VMD_TYPE_PARAMETERS)
                .onSuccess(new Continuation<Map<String, String>, VmdType>() {
                    @Override
                    public VmdType then(Task<Map<String, String>> task) throws InvalidServerResponseVapixException {
                        Map<String, String> params = task.getResult();
                        return getBestSupportedVmdType(params);
                    }
                });
    }

    /**
     * Returns the best supported {@link VmdType} for a video source based on the camera parameters.
     */
    public VmdType getBestSupportedVmdType(Map<String, String> params)
            throws InvalidServerResponseVapixException {
        // Parsed on every call, even when the version parameter is absent and the status goes
        // unused.
        MultiPortMultiViewStatus multiPortMultiViewStatus = MultiPortMultiViewStatusParser.parseMultiPortMultiViewStatus(params);

        if (params.containsKey(PARAM_PROPERTIES_EMBEDDED_DEVELOPMENT_VERSION)) {
            Version version = parseVersion(params);
            // Multi-port but single-view sources block VMD2 outright and allow VMD3 only with
            // multi-configuration support on a device that is not a network video encoder.
            boolean multiPortNonMultiView = multiPortMultiViewStatus.isMultiplePort() && !multiPortMultiViewStatus.isMultipleView();
            boolean multiConfigSupport = parseMultiConfigSupport(params);
            // Throws when Brand.ProdType is missing, so a map with a version but no product type
            // fails instead of falling back to PIR or VMD1.
            String productType = parseProductType(params);

            if (isVmd3Supported(version, multiPortNonMultiView, multiConfigSupport, productType)) {
                AxisLog.i("Supported VMD type - VMD3");
                return VmdType.VMD3;
            } else if (isVmd2Supported(version, multiPortNonMultiView)) {
                AxisLog.i("Supported VMD type - VMD2");
                return VmdType.VMD2;
            }
        }

        // Reached when the version parameter is absent or neither VMD check passed; for example
        // version 2.11 on a multi-port single-view "Network Video Encoder" with
        // multi-configuration "yes" fails both and lands here.
        if (isPirSupported(params)) {
            AxisLog.i("Supported VMD type - PIR");
            return VmdType.PIR;
        }

        AxisLog.i("Supported VMD type - built in Video Motion Detection (VMD1)");
        return VmdType.VMD1;
    }

    /**
     * Checks if VMD3 configuration is supported.
     * @param version firmware version
     * @param multiPortNonMultiView true if the video source is multi port but not multi view
     * @param multiConfigSupport multi configuration support
     * @param productType product type of the device
     */
    private boolean isVmd3Supported(Version version, boolean multiPortNonMultiView, boolean multiConfigSupport,
                                    String productType) {
        // Versions below 2.11 fail here; at 2.11 or above only the multi-port single-view case
        // adds further conditions, and every other source qualifies.
        if (version.compareTo(MIN_VERSION_VMD3) < 0) {
            return false;
        } else if (multiPortNonMultiView) {
            return multiConfigSupport && !PARAM_VALUE_NETWORK_VIDEO_ENCODER.equals(productType);
        }

        return true;
    }

    /**
     * Checks if Vmd 2 is supported.
     * @param version firmware version
     * @param multiPortNonMultiView true if the video source is multi port but not multi view
     */
    private boolean isVmd2Supported(Version version, boolean multiPortNonMultiView) {
        // Unlike VMD3, a multi-port single-view source is never eligible for VMD2, whatever its
        // version or multi-configuration support.
        return version.isGreaterThanOrEqual(MIN_VERSION_VMD2) && !multiPortNonMultiView;
    }

    /**
     * Checks if PIR sensor is supported.
     * @param params camera parameters
     */
    private boolean isPirSupported(Map<String, String> params) {
        // The key check comes first so an absent sensitivity counts as no PIR sensor.
        return params.containsKey(PARAM_PIR_SENSOR_SENSITIVITY)
                && params.get(PARAM_PIR_SENSOR_SENSITIVITY).matches(ONE_OR_MORE_DIGITS_PATTERN);
    }

    /**
     * Parses Version out of a map.
     */
    private Version parseVersion(Map<String, String> params) throws InvalidServerResponseVapixException {
        String version = params.get(PARAM_PROPERTIES_EMBEDDED_DEVELOPMENT_VERSION);
        try {
            return Version.fromStringAllowUnknownVersion(version);
        } catch (IllegalFormatException e) {
            // A format error from version parsing is rewrapped so callers see one exception type
            // for bad device responses.
            throw new InvalidServerResponseVapixException(e);
        }
    }

    /**
     * Parses multi configuration support.
     */
    private boolean parseMultiConfigSupport(Map<String, String> params) {
        String multiConfigSupport = params.get(PARAM_PROPERTIES_EMBEDDED_DEVELOPMENT_RULE_ENGINE_MULTI_CONFIGURATION);
        // Only the exact lower-case value "yes" counts; a missing key gives null and so false.
        return PARAM_VALUE_YES.equals(multiConfigSupport);
    }

    /**
     * Parses product type.
     */
    private String parseProductType(Map<String, String> params) throws InvalidServerResponseVapixException {
        if (params.containsKey(PARAM_BRAND_PROD_TYPE)) {
            return params.get(PARAM_BRAND_PROD_TYPE);
        } else {
            throw new InvalidServerResponseVapixException("Product type missing from response.");
        }
    }
}
