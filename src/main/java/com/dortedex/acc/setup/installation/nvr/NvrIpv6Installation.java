/*
 * Looks up the IPv6 link-local address of an NVR, turning any failure or disabled IPv6 into a null
 * result rather than an error. The network client fetches the IPv6 configuration, and a
 * continueWith step inspects the outcome.
 */
package com.dortedex.acc.setup.installation.nvr;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.nvr.network.NvrIpv6Configuration;
import com.dortedex.lib.vapix3.nvr.network.NvrNetworkClient;

public class NvrIpv6Installation {

    private final NvrNetworkClient nvrNetworkClient;

    public NvrIpv6Installation() {
        this(new NvrNetworkClient());
    }

    /**
     * Package-private so code in the same package can supply its own NvrNetworkClient.
     */
    NvrIpv6Installation(NvrNetworkClient nvrNetworkClient) {
        this.nvrNetworkClient = nvrNetworkClient;
    }

    public Task<String> getNvrIpv6LinkLocalAddressAsync(VapixDevice device, CancellationToken cancellationToken)
    {
        return nvrNetworkClient.getNvrIpv6ConfigurationAsync(device, cancellationToken)
                               .continueWith(new Continuation<NvrIpv6Configuration, String>() {
                                   @Override
                                   public String then(Task<NvrIpv6Configuration> task) {
                                       NvrIpv6Configuration nvrIpv6Configuration = task.getResult();

                                       // continueWith runs on every outcome, so an upstream fault
                                       // or cancellation is logged and mapped to null here. The
                                       // returned task therefore completes normally, and callers
                                       // must treat null as no address.
                                       if (task.isFaulted() || task.isCancelled()) {
                                           AxisLog.d("Failed to get ACR IPv6 address", task.getError());
                                           return null;
                                       }

                                       if (!nvrIpv6Configuration.isIpv6Enabled()) {
                                           AxisLog.d("IPv6 configuration on NVR is disabled");
                                           return null;
                                       }

                                       // Reached only when the request succeeded and IPv6 is
                                       // enabled on the NVR.
                                       return nvrIpv6Configuration.getIpv6LinkLocalAddress();
                                   }
                               });
    }
}
