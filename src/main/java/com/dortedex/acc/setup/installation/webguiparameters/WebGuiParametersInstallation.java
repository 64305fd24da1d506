/*
 * Prepares a camera so its web UI skips the root-password and capture-mode dialogs and already has
 * a tilt orientation. setParametersAsync reads the two flags, then SetParametersContinuation
 * collects only the changes that are needed and writes them in one request, or makes no request
 * when there is nothing to change. A failure in the read, in building the changes or in the write
 * is wrapped in WebGuiParametersException.
 */
package com.dortedex.acc.setup.installation.webguiparameters;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.setup.installation.DeviceInstallationData;
import com.dortedex.acc.setup.installation.DeviceInstallationInstruction;
import com.dortedex.acc.setup.installation.TiltOrientation;
import com.dortedex.acc.setup.installation.TiltOrientationConverter;
import com.dortedex.acc.setup.installation.TranslateErrorContinuation;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.util.HashMap;
import java.util.Map;

public class WebGuiParametersInstallation {

    private static final String PARAM_SYSTEM_ROOT_PASSWORD_SET = "System.RootPwdSet";
    private static final String PARAM_SYSTEM_CAPTURE_MODE_SET = "System.CaptureModeSet";
    private static final String PARAM_SYSTEM_CAMERA_ORIENTATION_SET = "System.CameraOrientationSet";
    /**
     * Applies only to image source I0.
     */
    private static final String PARAM_IMAGE_SOURCE_I0_CAMERA_TILT_ORIENTATION = "ImageSource.I0.CameraTiltOrientation";

    private static final String PARAM_VALUE_YES = "yes";
    private static final String PARAM_VALUE_NO = "no";

    /**
     * Used both to read the current flags and to write the changes.
     */
    private ParamClient paramClient;

    public WebGuiParametersInstallation() {
        this(new ParamClient());
    }

    public WebGuiParametersInstallation(ParamClient paramClient) {
        this.paramClient = paramClient;
    }

    /**
     * Marks the root password and capture mode parameters as set in the camera if not already set,
     * so the camera's UI does not show the corresponding dialogs.
     * <p/>
     * Also sets the tilt orientation so the user does not have to do it during the setup process.
     *
     * @param installationInstruction device information
     * @param deviceInstallationData   application data
     * @param ct                       cancellation token
     * @return Task with the result of installation
     */
    public Task<Void> setParametersAsync(DeviceInstallationInstruction installationInstruction,
            DeviceInstallationData deviceInstallationData, CancellationToken ct) {

        VapixDevice device = installationInstruction.toVapixDevice();
        // Only the two flags are read; the tilt values come from the instruction, not from the
        // device.
        Task<Map<String, String>> getParametersTask = paramClient.getParametersAsync(device, ct,
                PARAM_SYSTEM_ROOT_PASSWORD_SET, PARAM_SYSTEM_CAPTURE_MODE_SET);


        // When the read fails, onSuccessTask skips the continuation and the error goes straight to
        // the translation step.
        return getParametersTask
                .onSuccessTask(new SetParametersContinuation(installationInstruction, ct))
                .continueWith(new TranslateErrorContinuation<WebGuiParametersException>(WebGuiParametersException.class) {
                    @Override
                    protected WebGuiParametersException createException(Exception cause) {
                        return new WebGuiParametersException("Failed to set web GUI parameters", cause);
                    }
                });
    }

    /**
     * A non-static inner class, so it uses the outer paramClient for the write.
     */
    private class SetParametersContinuation implements Continuation<Map<String, String>, Task<Void>> {
        private DeviceInstallationInstruction deviceInstallationInstruction;
        private CancellationToken ct;

        public SetParametersContinuation(DeviceInstallationInstruction deviceInstallationInstruction,
                CancellationToken ct) {
            this.deviceInstallationInstruction = deviceInstallationInstruction;
            this.ct = ct;
        }

        @Override
        public Task<Void> then(Task<Map<String, String>> task) throws Exception {
            Map<String, String> parameters = task.getResult();
            Map<String, String> updatedParameters = new HashMap<>(3);

            // Each helper adds different keys, so the order of these three calls does not affect
            // the result.
            updateParamsToSetCaptureModeSet(parameters, updatedParameters);
            updateParamsToSetRootPasswordSet(parameters, updatedParameters);
            updateParamsToSetTiltOrientation(updatedParameters);

            // Example: if the device reports "yes" for both flags and the tilt is NOT_APPLICABLE,
            // the map stays empty and no write request is sent.
            if (updatedParameters.isEmpty()) {
                return Task.forResult(null);
            } else {
                VapixDevice device = deviceInstallationInstruction.toVapixDevice();
                return paramClient.setParametersAsync(device, ct, updatedParameters);
            }
        }

        private void updateParamsToSetCaptureModeSet(Map<String, String> parameters,
                Map<String, String> updatedParameters) {
            // A missing key means the device did not return the parameter, so it is treated as
            // unsupported and left unchanged.
            if (!parameters.containsKey(PARAM_SYSTEM_CAPTURE_MODE_SET)) {
                AxisLog.d("Not setting capture mode related parameters, device does not support it.");
                return;
            }

            // The comparison is exact and case-sensitive, so any other value, such as "no" or
            // "Yes", leads to writing "yes".
            if (PARAM_VALUE_YES.equals(parameters.get(PARAM_SYSTEM_CAPTURE_MODE_SET))) {
                AxisLog.d("Not setting capture mode related parameters, capture mode already set on device.");
                return;
            }

            updatedParameters.put(PARAM_SYSTEM_CAPTURE_MODE_SET, PARAM_VALUE_YES);
            AxisLog.i("Capture mode has not been set on device, setting " + PARAM_SYSTEM_CAPTURE_MODE_SET +
                    " to hide the capture mode dialog from the camera's UI");
        }

        /**
         * Same rules as the capture-mode helper: skip the flag when it is absent or already
         * exactly "yes", otherwise queue "yes".
         */
        private void updateParamsToSetRootPasswordSet(Map<String, String> parameters,
                Map<String, String> updatedParameters) {
            if (!parameters.containsKey(PARAM_SYSTEM_ROOT_PASSWORD_SET)) {
                AxisLog.d("Not setting root password related parameters, device does not support it.");
                return;
            }

            if (PARAM_VALUE_YES.equals(parameters.get(PARAM_SYSTEM_ROOT_PASSWORD_SET))) {
                AxisLog.d("Not setting root password related parameters, root password set on device so root password dialog will not be shown in camera UI.");
                return;
            }

            updatedParameters.put(PARAM_SYSTEM_ROOT_PASSWORD_SET, PARAM_VALUE_YES);
            AxisLog.i("Root password has not been set on device, setting " + PARAM_SYSTEM_ROOT_PASSWORD_SET +
                    " to hide the root password dialog from the camera's UI");
        }

        private void updateParamsToSetTiltOrientation(Map<String, String> updatedParameters) {
            // NOT_APPLICABLE adds nothing. Any other orientation adds two entries:
            // CameraOrientationSet set to "yes", and the tilt value for I0.
            if (deviceInstallationInstruction.getTiltOrientation() == TiltOrientation.NOT_APPLICABLE) {
                AxisLog.d("Not setting tilt orientation related parameters, no tilt orientation provided.");
                return;
            }
            AxisLog.i("Setting device tilt orientation to " + deviceInstallationInstruction.getTiltOrientation());

            updatedParameters.put(PARAM_SYSTEM_CAMERA_ORIENTATION_SET, PARAM_VALUE_YES);
            // TiltOrientationConverter supplies the string form that is written to the device.
            updatedParameters.put(PARAM_IMAGE_SOURCE_I0_CAMERA_TILT_ORIENTATION,
                    TiltOrientationConverter
                            .tiltOrientationToString(deviceInstallationInstruction.getTiltOrientation()));
        }
    }
}
