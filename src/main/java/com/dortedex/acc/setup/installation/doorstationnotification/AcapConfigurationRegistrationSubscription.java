/*
 * Registers a device for each event type in a set, and subscribes it to each of them, through the
 * notification web service. Both methods build a chain with one request per event type, starting
 * from an already completed task. The requests therefore run one at a time, in the set's iteration
 * order.
 */
package com.dortedex.acc.setup.installation.doorstationnotification;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.accws.AccWsAuthorizationProvider;
import com.dortedex.acc.notifications.AccWsNotificationsBoltsClient;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.notification.accws.AccWsNotificationClient;

import java.util.Set;

class AcapConfigurationRegistrationSubscription {
  private final AccWsNotificationsBoltsClient accWsClient;

  AcapConfigurationRegistrationSubscription() {
    this(new AccWsNotificationsBoltsClient(new AccWsNotificationClient(new AccWsAuthorizationProvider())));
  }

  AcapConfigurationRegistrationSubscription(final AccWsNotificationsBoltsClient accWsClient) {
    this.accWsClient = accWsClient;
  }

  Task<Void> registerDeviceAsync(final String endpoint, final String secret, final String nsKeyHash, final String senderId, final Set<String> eventTypes, final CancellationToken ct) {
    // With an empty set the loop adds nothing and this completed task is returned as is. Each link
    // runs only if the one before succeeded, so the first failed registration ends the chain and
    // later event types are never tried.
    Task<Void> task = Task.forResult(null);
    for (final String eventType : eventTypes) {
      task = task.onSuccessTask(new Continuation<Void, Task<Void>>() {
        @Override
        public Task<Void> then(final Task<Void> task) {
          AxisLog.i("Registering device with sender ID: " + senderId + " to event type: " + eventType);
          return accWsClient.registerDeviceAsync(endpoint, senderId, secret, eventType, nsKeyHash, ct);
        }
      });
    }
    return task;
  }

  Task<Void> subscribeToEventsAsync(final String endpoint, final String senderId, final Set<String> eventTypes, final CancellationToken ct) {
    // Same chaining as registration: an empty set yields an already completed task, and one failed
    // subscription stops the rest.
    Task<Void> task = Task.forResult(null);
    for (final String eventType : eventTypes) {
      task = task.onSuccessTask(new Continuation<Void, Task<Void>>() {
        @Override
        public Task<Void> then(final Task<Void> task) {
          AxisLog.i("Subscribing to event type: " + eventType);
          return accWsClient.registerSubscriptionAsync(endpoint, eventType, senderId, ct);
        }
      });
    }
    return task;
  }
}
