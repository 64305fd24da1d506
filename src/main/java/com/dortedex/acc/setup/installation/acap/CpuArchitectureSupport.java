/*
 * Fetches the device's Properties.System.Architecture parameter through ParamClient and maps its
 * text to an Architecture constant by substring matching.
 */
package com.dortedex.acc.setup.installation.acap;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.util.Map;

public class CpuArchitectureSupport {
    private ParamClient paramClient;

    private static final String PARAM_ARCHITECTURE = "Properties.System.Architecture";

    public CpuArchitectureSupport() {
        this(new ParamClient());
    }

    public CpuArchitectureSupport(ParamClient paramClient) {
        this.paramClient = paramClient;
    }

    /**
     * A reply without the parameter yields null from the map and therefore UNKNOWN; request
     * failures and cancellation pass through onSuccess without running this continuation.
     */
    public Task<Architecture> getArchitectureAsync(VapixDevice device, CancellationToken ct) {
        return paramClient.getParametersAsync(device, ct, PARAM_ARCHITECTURE)
                .onSuccess(new Continuation<Map<String, String>, Architecture>() {
                    @Override
                    public Architecture then(Task<Map<String, String>> task) throws InvalidServerResponseVapixException {
                        Map<String, String> params = task.getResult();
                        String archName = params.get(PARAM_ARCHITECTURE);
                        return Architecture.fromName(archName);
                    }
                });
    }

    public enum Architecture {
        ARM_V6,
        ARM_V7_HF,
        ARM_V7,
        MIPS,
        CRIS,
        UNKNOWN;

        /**
         * The checks are case-sensitive substring tests in a fixed order: "armv7hf" is tested
         * before "armv7" because any value containing the first also contains the second, so
         * "armv7hf" gives ARM_V7_HF, "armv7l" gives ARM_V7, and "ARMv7" gives UNKNOWN.
         */
        private static Architecture fromName(String name) {
            // A null name comes from a reply that lacks the parameter.
            if (name == null) return UNKNOWN;

            if (name.contains("armv6")) {
                return ARM_V6;
            } else if (name.contains("armv7hf")) {
                return ARM_V7_HF;
            } else if (name.contains("armv7")) {
                return ARM_V7;
            } else if (name.contains("mips")) {
                return MIPS;
            } else if (name.contains("cris")) {
                return CRIS;
            } else {
                return UNKNOWN;
            }
        }
    }
}
