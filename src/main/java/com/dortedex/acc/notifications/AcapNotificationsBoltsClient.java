/*
 * Runs an ACAP notification configuration request against a camera on a Bolts background thread.
 * configureAsync builds the device's base URL and the salt and notification-service parameters,
 * then passes them with the device credentials to the wrapped AcapNotificationClient, and checks
 * the cancellation token only once the request has finished.
 */
package com.dortedex.acc.notifications;

import bolts.CancellationToken;
import bolts.Task;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.notification.acap.AcapNotificationClient;
import com.dortedex.lib.notification.acap.exceptions.AcapNotificationsException;
import com.dortedex.lib.notification.acap.model.AcapConfigurationParameters;
import com.dortedex.lib.notification.acap.model.AcapConfigurationResponse;
import com.dortedex.lib.vapix3.VapixDevice;

import java.util.Locale;
import java.util.concurrent.Callable;

public class AcapNotificationsBoltsClient {
    private static final String STRING_FORMAT_URL = "http://%s:%d";
    private final AcapNotificationClient apiClient;

    public AcapNotificationsBoltsClient() {
        this(new AcapNotificationClient(true));
    }

    public AcapNotificationsBoltsClient(AcapNotificationClient apiClient) {
        this.apiClient = apiClient;
    }

    public Task<AcapConfigurationResponse> configureAsync(final VapixDevice device, final String salt, final String nsUrl, final CancellationToken ct) {
        return Task.callInBackground(new Callable<AcapConfigurationResponse>() {
            @Override
            public AcapConfigurationResponse call() throws AcapNotificationsException {
                AcapConfigurationParameters parameters = new AcapConfigurationParameters(salt, nsUrl);
                final String url = String.format(Locale.US, STRING_FORMAT_URL, device.getAddress(), device.getPort());
                try {
                    // The request always runs. If the token was cancelled in the meantime, the
                    // throw in the finally block replaces both the returned response and any
                    // exception from this call, so Bolts reports the task as cancelled.
                    return apiClient.configureAcap(url, device.getUsername(), device.getPassword(), parameters);
                } finally {
                    if (ct.isCancellationRequested()) {
                        AxisLog.i("Cancellation requested for: " + url);
                    }
                    ct.throwIfCancellationRequested();
                }
            }
        });
    }
}
