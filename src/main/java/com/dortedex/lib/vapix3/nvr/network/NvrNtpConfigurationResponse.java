package com.dortedex.lib.vapix3.nvr.network;

import java.util.Collections;
import java.util.List;

/**
 * The NTP servers the recorder is set to use.
 */
public class NvrNtpConfigurationResponse {
    private final List<String> ntpAddresses;

    public NvrNtpConfigurationResponse(List<String> ntpAddresses) {
        this.ntpAddresses = Collections.unmodifiableList(ntpAddresses);
    }

    /**
     * Never null; entries may be empty or "0.0.0.0" for an unset server.
     */
    public List<String> getNtpAddresses() {
        return ntpAddresses;
    }
}
