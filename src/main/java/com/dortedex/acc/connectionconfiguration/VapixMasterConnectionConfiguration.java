/*
 * Combines several connection configurations into one that applies each of them, in list order, to
 * the same connection.
 */
package com.dortedex.acc.connectionconfiguration;

import bolts.CancellationToken;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.configuration.VapixConnectionConfiguration;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.List;

public class VapixMasterConnectionConfiguration implements VapixConnectionConfiguration{

    private List<VapixConnectionConfiguration> connectionConfigurations;

    public VapixMasterConnectionConfiguration(List<VapixConnectionConfiguration> configurations) {
        // An unmodifiable view: this class cannot change the list, but changes the caller makes to
        // the passed list still show through, and an empty list makes customConfiguration do
        // nothing.
        connectionConfigurations = Collections.unmodifiableList(configurations);
    }

    @Override
    public void customConfiguration(HttpURLConnection connection, VapixDevice device, CancellationToken cancellationToken) {
        for(VapixConnectionConfiguration connectionConfiguration : connectionConfigurations) {
            connectionConfiguration.customConfiguration(connection, device, cancellationToken);
        }
    }
}
