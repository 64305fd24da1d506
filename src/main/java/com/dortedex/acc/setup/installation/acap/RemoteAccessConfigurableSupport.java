/*
 * Asks the device whether its RemoteAccess.OneTimeSetup parameter reports the ACAP as ready to be
 * configured.
 */
package com.dortedex.acc.setup.installation.acap;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.util.Map;

public class RemoteAccessConfigurableSupport {
    private static final String PARAM_READY_FOR_ONE_TIME_SETUP = "RemoteAccess.OneTimeSetup";
    private static final String ACAP_IS_READY_TO_BE_CONFIGURED = "0";

    private ParamClient paramClient;

    public RemoteAccessConfigurableSupport() {
        this(new ParamClient());
    }

    public RemoteAccessConfigurableSupport(ParamClient paramClient) {
        this.paramClient = paramClient;
    }

    /**
     * Returns true only when the parameter value is exactly "0". Any other value, such as "1", or
     * a missing parameter gives false, because equals is called on the constant and does not throw
     * on null. Request failures fail the task instead.
     */
    public Task<Boolean> isAcapReadyForConfiguration(VapixDevice device, CancellationToken ct) {
        return paramClient.getParametersAsync(device, ct, PARAM_READY_FOR_ONE_TIME_SETUP)
                .onSuccess(new Continuation<Map<String, String>, Boolean>() {
                    @Override
                    public Boolean then(Task<Map<String, String>> task) throws Exception {
                        return ACAP_IS_READY_TO_BE_CONFIGURED.equals(task.getResult().get(PARAM_READY_FOR_ONE_TIME_SETUP));
                    }
                });
    }
}
