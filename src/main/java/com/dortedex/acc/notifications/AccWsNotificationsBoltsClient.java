/*
 * Exposes each call of the ACC web service notification client as a Bolts Task run on a background
 * thread. Every method wraps one blocking client call and passes the endpoint and its other
 * arguments through unchanged. The calls cover subscription registration and removal, device and
 * app-instance registration, and fetching the salt and notification-service URL. All of them share
 * handleCancellation, which runs in a finally block after the call, so a cancelled token turns the
 * task into a cancelled one whether the call succeeded or failed.
 */
package com.dortedex.acc.notifications;

import bolts.CancellationToken;
import bolts.Task;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.notification.accws.AccWsNotificationClient;
import com.dortedex.lib.notification.accws.exceptions.AccWsNotificationsException;
import com.dortedex.lib.notification.server.generated.model.NSUrl;
import com.dortedex.lib.notification.server.generated.model.Salt;

import java.util.concurrent.Callable;

public class AccWsNotificationsBoltsClient {
    private final AccWsNotificationClient accWsNotificationClient;

    public AccWsNotificationsBoltsClient(AccWsNotificationClient accWsNotificationClient) {
        this.accWsNotificationClient = accWsNotificationClient;
    }

    /**
     * Checked exceptions from the client fault the returned task rather than reaching the caller
     * directly, since callInBackground captures whatever the Callable throws.
     */
    public Task<Void> registerSubscriptionAsync(final String endpoint, final String eventType, final String senderId, final CancellationToken ct) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws AccWsNotificationsException {
                try {
                    // The client returns Void, so on success the task result is null.
                    return accWsNotificationClient.registerSubscription(endpoint, eventType, senderId);
                } finally {
                    handleCancellation(ct);
                }
            }
        });
    }

    public Task<Void> registerDeviceAsync(final String endpoint, final String senderId, final String secret, final String eventType, final String nsKeyHash, final CancellationToken ct) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws AccWsNotificationsException {
                try {
                    return accWsNotificationClient.registerDevice(endpoint, senderId, secret, eventType, nsKeyHash);
                } finally {
                    handleCancellation(ct);
                }
            }
        });
    }

    public Task<Void> unregisterSubscriptionAsync(final String endpoint, final String senderId, final CancellationToken ct) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws AccWsNotificationsException {
                try {
                    return accWsNotificationClient.unregisterSubscription(endpoint, senderId);
                } finally {
                    handleCancellation(ct);
                }
            }
        });
    }

    public Task<Void> unregisterSubscriptionForEventTypeAsync(final String endpoint, final String senderId, final String eventType, final CancellationToken ct) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws AccWsNotificationsException {
                try {
                    return accWsNotificationClient.unregisterSubscriptionForEventType(endpoint, senderId, eventType);
                } finally {
                    handleCancellation(ct);
                }
            }
        });
    }

    /**
     * Both getters return the client's value as the task result, but a cancellation during the
     * call discards that value.
     */
    public Task<Salt> getSaltAsync(final String endpoint, final CancellationToken ct) {
        return Task.callInBackground(new Callable<Salt>() {
            @Override
            public Salt call() throws AccWsNotificationsException {
                try {
                    return accWsNotificationClient.getSalt(endpoint);
                } finally {
                    handleCancellation(ct);
                }
            }
        });
    }

    public Task<NSUrl> getNSUrlAsync(final String endpoint, final CancellationToken ct) {
        return Task.callInBackground(new Callable<NSUrl>() {
            @Override
            public NSUrl call() throws AccWsNotificationsException {
                try {
                    return accWsNotificationClient.getNotificationServiceEndpoint(endpoint);
                } finally {
                    handleCancellation(ct);
                }
            }
        });
    }

    public Task<Void> registerApplicationInstanceAsync(final String endpoint, final String token, final String applicationType, final CancellationToken ct) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws AccWsNotificationsException {
                try {
                    return accWsNotificationClient.registerApplicationInstance(endpoint, token, applicationType);
                } finally {
                    handleCancellation(ct);
                }
            }
        });
    }

    /**
     * The token is looked at only after the request, never before, so cancelling cannot stop a
     * request from being sent. throwIfCancellationRequested throws a CancellationException.
     * Because it is thrown from the finally block, it discards the call's result or exception, and
     * Bolts marks the task cancelled rather than faulted.
     */
    private void handleCancellation(CancellationToken ct) {
        if (ct.isCancellationRequested()) {
            AxisLog.i("Cancellation requested for ACC WS notifications call.");
        }
        // The log line above only records the cancellation; this throw is what changes the task's
        // outcome.
        ct.throwIfCancellationRequested();
    }
}
