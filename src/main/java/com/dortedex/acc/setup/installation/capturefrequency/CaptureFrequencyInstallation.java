/*
 * Configures a device's image capture frequency to match the mains frequency of the phone's
 * country, as one asynchronous installation step. The public method reads two device parameters. A
 * private continuation then decides from those values and from LocationHelper's country code
 * whether to write anything. Failures from the read, the decision or the write are translated into
 * CaptureFrequencyInstallationException. The device is written to at most once per call, and only
 * when the flag parameter exists, is not "yes", and the country maps to exactly one frequency.
 */
package com.dortedex.acc.setup.installation.capturefrequency;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.setup.installation.DeviceInstallationData;
import com.dortedex.acc.setup.installation.DeviceInstallationInstruction;
import com.dortedex.acc.setup.installation.TranslateErrorContinuation;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CaptureFrequencyInstallation {

    /**
     * Device parameter names that are read together and written together; the flag records that a
     * frequency has been chosen, so it is always written in the same request as the frequency
     * value.
     */
    private static final String PARAM_SYSTEM_CAPTURE_FREQUENCY_SET = "System.CaptureFrequencySet";
    private static final String PARAM_IMAGE_SOURCE_I0_CAPTURE_FREQUENCY = "ImageSource.I0.CaptureFrequency";

    private static final String PARAM_VALUE_YES = "yes";

    private static final String PARAM_VALUE_50HZ = "50Hz";
    private static final String PARAM_VALUE_60HZ = "60Hz";

    /**
     * Both collaborators are kept for the lifetime of the instance and shared by every install
     * call, including the inner continuation that performs the write.
     */
    private ParamClient paramClient;
    private LocationHelper locationHelper;

    /**
     * Default wiring builds a new ParamClient and a LocationHelper from the application context.
     */
    public CaptureFrequencyInstallation() {
        this(new ParamClient(), new LocationHelper(AccApplication.getContext()));
    }

    /**
     * Constructor for injecting dependencies.
     *
     * @param paramClient    {@link com.dortedex.lib.vapix3.param.ParamClient} dependency
     * @param locationHelper {@link com.dortedex.acc.setup.installation.capturefrequency.LocationHelper} dependency
     */
    public CaptureFrequencyInstallation(ParamClient paramClient, LocationHelper locationHelper) {
        this.paramClient = paramClient;
        this.locationHelper = locationHelper;
    }

    /**
     * Set capture mode frequency to 50Hz or 60Hz.
     *
     * @param instruction Instruction containing information about the device to install on.
     * @param data        Data for the installation.
     * @param token       Cancellation mechanism
     * @return Return Task to get the result asynchronously
     */
    public Task<Void> installCaptureFrequencyAsync(DeviceInstallationInstruction instruction, DeviceInstallationData data, CancellationToken token) {
        AxisLog.i("Installing capture mode frequency on device " + instruction);

        VapixDevice device = instruction.toVapixDevice();
        // onSuccessTask runs the continuation only when the read succeeded; continueWith runs for
        // every outcome, so read failures, write failures and exceptions from the continuation all
        // reach the error translation.
        return paramClient.getParametersAsync(device, token, PARAM_SYSTEM_CAPTURE_FREQUENCY_SET, PARAM_IMAGE_SOURCE_I0_CAPTURE_FREQUENCY)
                .onSuccessTask(new SetCaptureFrequencyContinuation(device, token))
                .continueWith(new TranslateErrorContinuation<CaptureFrequencyInstallationException>(CaptureFrequencyInstallationException.class) {
                    @Override
                    protected CaptureFrequencyInstallationException createException(Exception e) {
                        return new CaptureFrequencyInstallationException("Failed to set capture frequency", e);
                    }
                });
    }

    /**
     * Non-static inner class so it can use the outer paramClient and locationHelper; it holds the
     * device and token so the write targets the same device and honours the same cancellation as
     * the read.
     */
    private class SetCaptureFrequencyContinuation implements Continuation<Map<String, String>, Task<Void>> {

        private final VapixDevice device;
        private final CancellationToken ct;

        public SetCaptureFrequencyContinuation(VapixDevice device, CancellationToken ct) {
            this.device = device;
            this.ct = ct;
        }

        @Override
        public Task<Void> then(Task<Map<String, String>> task) throws Exception {
            Map<String, String> params = task.getResult();
            // A device that lacks the flag parameter is left untouched, and the step succeeds with
            // a null result.
            if (!params.containsKey(PARAM_SYSTEM_CAPTURE_FREQUENCY_SET)) {
                AxisLog.i("Capture frequency set parameter not present, the device might be an encoder.");
                return Task.forResult(null);
            }

            // The comparison ignores case, so "YES" also counts as already set; a null value does
            // not match and falls through to the write.
            if (PARAM_VALUE_YES.equalsIgnoreCase(params.get(PARAM_SYSTEM_CAPTURE_FREQUENCY_SET))) {
                AxisLog.i("Capture frequency set parameter already set to " + PARAM_VALUE_YES + ".");
                return Task.forResult(null);
            }

            final Map<String, String> captureModeFrequencyParams = createCaptureModeFrequencyParameters();
            // An empty map means no single frequency is known for the country, so the step
            // completes successfully without contacting the device.
            if (captureModeFrequencyParams.isEmpty()) {
                return Task.forResult(null);
            } else {
                return paramClient.setParametersAsync(device, ct, captureModeFrequencyParams);
            }
        }

        /**
         * Maps the country code to a frequency value. Example: "CA" gives AC60HZ, so the map holds
         * the capture frequency "60Hz" and the flag "yes"; "JP" gives AC50AND60HZ and an empty
         * map.
         */
        private Map<String, String> createCaptureModeFrequencyParameters() {
            final String countryCode = locationHelper.getCountryCode();
            final PowerLineFrequency acFrequency = PowerLineFrequencyHelper.getACFrequency(countryCode);

            final String captureFrequency;
            switch (acFrequency) {
                case AC50HZ:
                    captureFrequency = PARAM_VALUE_50HZ;
                    break;

                case AC60HZ:
                    captureFrequency = PARAM_VALUE_60HZ;
                    break;

                // Mixed-frequency countries, an unknown country and any other enum value all skip
                // the write rather than pick a frequency.
                case AC50AND60HZ:
                case UNKNOWN:
                default:
                    AxisLog.i("Capture frequency not set for country code: " + countryCode +
                            ". We don't know if it should be 50 or 60Hz. This is OK.");

                    // Returning empty map indicates that we don't want to set any capture frequency.
                    return Collections.emptyMap();
            }

            AxisLog.i("Setting capture frequency to " + captureFrequency + ", country is " + countryCode);

            final Map<String, String> parameters = new HashMap<>(2);
            parameters.put(PARAM_IMAGE_SOURCE_I0_CAPTURE_FREQUENCY, captureFrequency);
            // Because the flag is written in the same request, a later run sees "yes" at the check
            // above and returns without writing again.
            parameters.put(PARAM_SYSTEM_CAPTURE_FREQUENCY_SET, PARAM_VALUE_YES);

            return parameters;
        }
    }
}
