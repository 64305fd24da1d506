/*
 * Reads the multi port and multi view parameters of a camera and records the parsed status on the
 * installation data. The camera is addressed as a VapixDevice built from the installation
 * instruction, and the parameter client fetches the named parameters asynchronously. A success
 * continuation then parses and stores the result, and a final error-translating continuation turns
 * any failure into a PreparationException. The returned task carries no value; its only effect is
 * the call to setMultiPortMultiViewStatus.
 */
package com.dortedex.acc.setup.installation.multiportmultiview;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.setup.installation.DeviceInstallationData;
import com.dortedex.acc.setup.installation.DeviceInstallationInstruction;
import com.dortedex.acc.setup.installation.PreparationException;
import com.dortedex.acc.setup.installation.TranslateErrorContinuation;
import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatus;
import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatusParser;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.util.Map;

/**
 * Used to read multi view and multi port information of configure of supported camera.
 */
public class MultiPortMultiViewPreparation {

    /**
     * Injected by the second constructor; the no-argument constructor supplies a new ParamClient
     * instead.
     */
    private ParamClient paramClient;

    public MultiPortMultiViewPreparation() {
        this(new ParamClient());
    }

    public MultiPortMultiViewPreparation(ParamClient paramClient) {
        this.paramClient = paramClient;
    }

    public Task<Void> readMultiPortMultiViewStatusAsync(DeviceInstallationInstruction deviceInstallationInstruction, final DeviceInstallationData deviceInstallationData, final CancellationToken cancellationToken) {
        VapixDevice vapixDevice = deviceInstallationInstruction.toVapixDevice();
        return paramClient.getParametersAsync(vapixDevice, cancellationToken, MultiPortMultiViewStatusParser.MULTI_PORT_MULTI_VIEW_PARAMETERS)
                .onSuccessTask(new Continuation<Map<String, String>, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Map<String, String>> task) throws Exception {
                        // Reached only when the parameter request succeeded, since onSuccessTask
                        // skips this continuation on a fault or cancellation and passes that state
                        // on to the next step.
                        Map<String, String> result = task.getResult();
                        MultiPortMultiViewStatus multiPortMultiViewStatus = MultiPortMultiViewStatusParser.parseMultiPortMultiViewStatus(result);
                        AxisLog.i("Multi port/multi view status: " + multiPortMultiViewStatus);
                        deviceInstallationData.setMultiPortMultiViewStatus(multiPortMultiViewStatus);
                        // Returning null instead of a task makes bolts complete the chained task
                        // with a null result, which is all a Task<Void> needs.
                        return null;
                    }
                })
                .continueWith(new TranslateErrorContinuation<PreparationException>(PreparationException.class) {
                    @Override
                    protected PreparationException createException(Exception e) {
                        // Callers see this fixed message, with the original exception as cause,
                        // when reading or parsing the parameters fails.
                        return new PreparationException("Failed to determine multi view/multi port status", e);
                    }
                });

    }
}
