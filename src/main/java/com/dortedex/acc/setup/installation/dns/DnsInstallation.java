/*
 * Gives a device DNS servers taken from the phone's WiFi connection when the device reports none
 * of its own, as one asynchronous installation step. installDnsAsync reads the two resolver
 * name-server parameters. UpdateDnsContinuation checks them and, only if both are empty, asks
 * DeviceWifiDnsProvider for addresses and writes them with ObtainFromDHCP set to "no". Read,
 * lookup and write failures all end in the error translation that produces
 * DnsInstallationException.
 */
package com.dortedex.acc.setup.installation.dns;

import android.text.TextUtils;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.setup.installation.DeviceInstallationInstruction;
import com.dortedex.acc.setup.installation.TranslateErrorContinuation;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DnsInstallation {

    /**
     * The check reads the Resolver name servers, while the write targets the separate
     * Network.DNSServer names together with this flag.
     */
    private static final String PARAM_NETWORK_RESOLVER_OBTAIN_FROM_DHCP = "Network.Resolver.ObtainFromDHCP";
    private static final String PARAM_NETWORK_RESOLVER_NAME_SERVER_1 = "Network.Resolver.NameServer1";
    private static final String PARAM_NETWORK_RESOLVER_NAME_SERVER_2 = "Network.Resolver.NameServer2";

    private static final String PARAM_NETWORK_DNS_SERVER_1 = "Network.DNSServer1";
    private static final String PARAM_NETWORK_DNS_SERVER_2 = "Network.DNSServer2";

    private static final String PARAM_VALUE_NO = "no";

    /**
     * Shared by each call and by the inner continuation, which uses them for the WiFi lookup and
     * the write.
     */
    private ParamClient paramClient;
    private DeviceWifiDnsProvider dnsProvider;

    public DnsInstallation() {
        this(new ParamClient(), new DeviceWifiDnsProvider());
    }

    /**
     * Constructor for injecting dependencies.
     *
     * @param paramClient {@link com.dortedex.lib.vapix3.param.ParamClient} dependency
     * @param dnsProvider {@link com.dortedex.acc.setup.installation.dns.DeviceWifiDnsProvider} dependency
     */
    public DnsInstallation(ParamClient paramClient, DeviceWifiDnsProvider dnsProvider) {
        this.paramClient = paramClient;
        this.dnsProvider = dnsProvider;
    }

    /**
     * Sets a DNS on the device if no valid DNS servers are set.
     *
     * @param instruction Instruction containing information about the device to install on.
     * @param token       Cancellation mechanism
     * @return Return Task to get the result asynchronously
     */
    public Task<Void> installDnsAsync(DeviceInstallationInstruction instruction, CancellationToken token) {
        AxisLog.i("Installing DNS on device " + instruction);
        VapixDevice device = instruction.toVapixDevice();
        // onSuccessTask skips the continuation when the read fails; continueWith then sees every
        // outcome, including a DnsNotFoundException thrown inside the continuation.
        return paramClient.getParametersAsync(device, token, PARAM_NETWORK_RESOLVER_NAME_SERVER_1, PARAM_NETWORK_RESOLVER_NAME_SERVER_2)
                .onSuccessTask(new UpdateDnsContinuation(device, token))
                .continueWith(new TranslateErrorContinuation<DnsInstallationException>(DnsInstallationException.class) {
                    @Override
                    protected DnsInstallationException createException(Exception e) {
                        return new DnsInstallationException("Failed to set DNS server", e);
                    }
                });
    }

    /**
     * Non-static inner class so it can reach the outer paramClient and dnsProvider; it carries the
     * device and token so the write uses the same target and cancellation as the read.
     */
    private class UpdateDnsContinuation implements Continuation<Map<String, String>, Task<Void>> {

        private final VapixDevice device;
        private final CancellationToken ct;

        public UpdateDnsContinuation(VapixDevice device, CancellationToken ct) {
            this.device = device;
            this.ct = ct;
        }

        @Override
        public Task<Void> then(Task<Map<String, String>> task) throws Exception {
            Map<String, String> parameters = task.getResult();

            String ns1 = parameters.get(PARAM_NETWORK_RESOLVER_NAME_SERVER_1);
            String ns2 = parameters.get(PARAM_NETWORK_RESOLVER_NAME_SERVER_2);
            // TextUtils.isEmpty treats a missing key (null) and an empty value alike. Example:
            // NameServer1 empty and NameServer2 absent triggers the write, while a value in either
            // one leaves the device as it is.
            if (TextUtils.isEmpty(ns1) && TextUtils.isEmpty(ns2)) {
                AxisLog.i("Device has no OK DNS server - set to current device's");
                final List<String> deviceWifiDnsAddresses = dnsProvider.getDnsAddresses();
                // With no phone DNS there is nothing to write, so the step fails instead of
                // succeeding silently; throwing here turns the returned task into a faulted one.
                if (deviceWifiDnsAddresses.isEmpty()) {
                    throw new DnsNotFoundException("No DNS information found in phone");
                } else {
                    return paramClient.setParametersAsync(device, ct, createSetParameters(deviceWifiDnsAddresses));
                }
            } else {
                AxisLog.i("Device has at least one OK DNS server: " + ns1 + " " + ns2 + " - no action");
                return Task.forResult(null);
            }
        }

        /**
         * Requires a non-empty list, which the caller checks first; get(0) would throw otherwise.
         * Example: two addresses fill both server parameters, while one address fills only
         * DNSServer1 and leaves DNSServer2 out of the request; entries past the second are
         * ignored.
         */
        private Map<String, String> createSetParameters(List<String> deviceWifiDnsAddresses) {
            final Map<String, String> params = new HashMap<>(3);
            params.put(PARAM_NETWORK_RESOLVER_OBTAIN_FROM_DHCP, PARAM_VALUE_NO);
            params.put(PARAM_NETWORK_DNS_SERVER_1, deviceWifiDnsAddresses.get(0));
            if (deviceWifiDnsAddresses.size() > 1) {
                params.put(PARAM_NETWORK_DNS_SERVER_2, deviceWifiDnsAddresses.get(1));
            }

            return params;
        }

    }

}
